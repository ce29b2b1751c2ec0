/*
 * Wraps an Alibaba Cloud OSS client that uploads objects with temporary STS credentials. Callers
 * fill a Builder with a region and three credential strings, and build() creates the client at
 * once in the constructor. The four upload overloads differ only in whether data comes from a file
 * path or a byte array, and whether a progress callback is given. All of them go through
 * uploadInternal, which starts an asynchronous put and returns its task.
 */
package app.common.ui;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welvinor.module_base.utils.MyApplication;

import app.config6.ReleaseApiUrls;
import server.ServerConfig;

public class OssUploader {
    /**
     * Created once in the constructor and reused for every upload from this instance.
     */
    public OSS oss;

    public OssUploader(Builder builder) {
        initClient(builder.region, builder.accessKeyId, builder.accessKeySecret, builder.securityToken);
    }

    public OSS getOss() {
        return oss;
    }

    private OSS initClient(String region, String accessKeyId, String accessKeySecret,String securityToken) {
        // Credentials are read from the Builder once, here; later Builder changes do not reach
        // this client.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId ,accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // The region is inserted between the oss- prefix and the domain suffix, so it must be a
        // bare region id. An app pointed at another server (ServerConfig) uploads there.
        String endpoint = ServerConfig.urls instanceof ReleaseApiUrls ? "https://oss-" + region + ".aliyuncs.com" : ServerConfig.urls.rootApiUrl();
        // Uses MyApplication's application context rather than any caller's context.
        this.oss = new OSSClient(MyApplication.getInstance().getApplicationContext(), endpoint, credentialProvider, conf);
        return oss;
    }

    /**
     * Uploads the local file at path under the key object in bucket. The callback reports success
     * or failure after the put finishes.
     */
    public OSSAsyncTask upload(String bucket, String object, String path, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return uploadInternal(bucket,object,path,null,null,callback);
    }

    public OSSAsyncTask upload(String bucket, String object, byte[] bytes, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return uploadInternal(bucket,object,null,bytes,null,callback);
    }

    public OSSAsyncTask upload(String bucket, String object, String path, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return uploadInternal(bucket,object,path,null,progressCallback,callback);
    }

    public OSSAsyncTask upload(String bucket, String object, byte[] bytes, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return uploadInternal(bucket,object,null,bytes,progressCallback,callback);
    }

    private OSSAsyncTask uploadInternal(String bucket, String object, String filePath, byte[] bytes, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest put;
        // A non-null file path wins over bytes. The byte-array overloads pass a null path, so they
        // reach the else branch.
        if (filePath != null) {
            put = new PutObjectRequest(bucket, object, filePath);
        } else {
            put = new PutObjectRequest(bucket, object, bytes);
        }

        if (progressCallback != null) {
            //设置上传进度回调
            put.setProgressCallback(progressCallback);
        }

        // Returns at once; the task can cancel or wait for the upload while the callbacks arrive
        // later.
        return oss.asyncPutObject(put, callback);
    }

    /**
     * Setters chain by returning this. Fields left unset stay null and are passed to the client as
     * null.
     */
    public static class Builder {
        public String region;
        public String accessKeySecret;
        public String securityToken;
        public String accessKeyId;


        public OssUploader build() {
            return new OssUploader(this);
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public Builder setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        public Builder setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }
    }
}
