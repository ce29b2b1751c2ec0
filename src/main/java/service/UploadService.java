package service;

import app.model.OssUploadToken;
import network.NetworkTask;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Upload credentials of the user host.
 */
public interface UploadService {

    /**
     * Temporary OSS credentials (STS) for uploading into the bucket of that access ("public" or
     * "private"); the answer is the token itself, not wrapped in "data".
     */
    @Headers("Domain-Name: user")
    @GET("oss/sts")
    NetworkTask.Callback<OssUploadToken> getUploadToken(@Header("Authorization") String token, @Query("access") String access);
}
