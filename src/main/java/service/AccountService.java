/*
 * Retrofit endpoints that each return a NetworkTask.Callback, so requests run through
 * NetworkTask.Task and start with enqueue. Every endpoint carries the header Domain-Name: user.
 * Authorized calls take the Authorization value exactly as given, so callers must supply the full
 * value; the sign-in calls take none.
 */
package service;

import java.util.Map;

import api.response.AuthToken;
import api.response.OrderPayloadResponse;
import api.response.SkuResponse;
import network.NetworkTask;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Sign-in and account endpoints of the user host.
 */
public interface AccountService {

    /**
     * Posts the code as a form field to auth/wechat/token and parses the reply as an
     * OrderPayloadResponse.
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("auth/wechat/token")
    NetworkTask.Callback<OrderPayloadResponse> getAccountInfo(@Field("code") String code);

    /**
     * Posts token, origin and channel to auth/wechat/login; the reply is an AuthToken.
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("auth/wechat/login")
    NetworkTask.Callback<AuthToken> requestSmsCode(@Field("token") String token, @Field("origin") String origin, @Field("channel") String channel);

    /**
     * Posts the map's entries to auth/sms_codes; Void means the reply body is not read.
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("auth/sms_codes")
    NetworkTask.Callback<Void> requestImageVerification(@FieldMap Map<String, String> params);

    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("auth/sms/login")
    NetworkTask.Callback<AuthToken> loginBySms(@FieldMap Map<String, String> params);

    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("auth/wechat/bind")
    NetworkTask.Callback<AuthToken> signIn(@FieldMap Map<String, String> params);

    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @PUT("user/telephone")
    NetworkTask.Callback<Void> changePhone(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    /**
     * The include query is fixed in the path, so the reply embeds the profile and children.
     */
    @Headers("Domain-Name: user")
    @GET("user?include=profile,children")
    NetworkTask.Callback<SkuResponse> getCurrentUser(@Header("Authorization") String token);

    @Headers("Domain-Name: user")
    @GET("users/{id}")
    NetworkTask.Callback<SkuResponse> getAccountById(@Header("Authorization") String token, @Path("id") long id);

    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @PUT("user")
    NetworkTask.Callback<Void> updateProfile(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    /**
     * Values of any Comparable type are form-encoded through their string form.
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @PUT("user/profile")
    NetworkTask.Callback<Void> updateGenderAndIntro(@Header("Authorization") String token, @FieldMap Map<String, Comparable> params);

    /**
     * Fetches auth/captcha for the given app id as a raw ResponseBody, which the caller must read
     * and close.
     */
    @Headers("Domain-Name: user")
    @GET("auth/captcha/{appId}")
    NetworkTask.Callback<ResponseBody> getUserProfile(@Path("appId") String appId);
}
