/*
 * Endpoints for the update check and the APK download. Only latestVersion returns a plain
 * retrofit2.Call, which NetworkTask.Factory declines; Retrofit's default adapter serves it
 * instead, so it can be run with execute.
 */
package service;

import api.response.PaymentResponse;
import network.NetworkTask;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's update check and APK download.
 */
public interface UpdateService {

    /**
     * The latest Android version: {"data": {version_code, version_name, url, content, md5, force,
     * ignore}}.
     */
    @Headers("Domain-Name: user")
    @GET("app/versions/latest")
    Call<PaymentResponse> latestVersion(@Query("platform") String platform);

    /**
     * Makes the same request as latestVersion, queued through NetworkTask instead.
     */
    @Headers("Domain-Name: user")
    @GET("app/versions/latest")
    NetworkTask.Callback<PaymentResponse> latestVersionAsync(@Query("platform") String platform);

    /**
     * The raw bytes at a full URL.
     */
    @GET
    NetworkTask.Callback<ResponseBody> download(@Url String url);
}
