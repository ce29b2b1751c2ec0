/*
 * Gson-mapped set of temporary upload credentials: an access key id and secret, a security token
 * and an expiration string, plus the target bucket, region and directory. parse reads one JSON
 * object and parseList reads a JSON array, each through a new Gson instance.
 */
package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OssUploadToken implements Serializable {
    /**
     * The first four JSON keys are PascalCase (AccessKeyId, AccessKeySecret, SecurityToken,
     * Expiration), while dir, bucket and region are lowercase. The annotations must match these
     * exact spellings, or the fields stay null.
     */
    @SerializedName("AccessKeyId")
    public String accessKeyId;
    @SerializedName("AccessKeySecret")
    public String accessKeySecret;
    @SerializedName("SecurityToken")
    public String securityToken;
    /**
     * expiration is kept as the raw string and is never checked against the clock here, so callers
     * decide when the token is stale.
     */
    @SerializedName("Expiration")
    public String expiration;
    @SerializedName("dir")
    public String dir;
    @SerializedName("bucket")
    public String bucket;
    @SerializedName("region")
    public String region;

    public static OssUploadToken parse(String json) {
        return new Gson().fromJson(json, OssUploadToken.class);
    }

    public static List<OssUploadToken> parseList(String json) {
        Type lisType = new TypeToken<ArrayList<OssUploadToken>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDir() {
        return dir;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getRegion() {
        return region;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
