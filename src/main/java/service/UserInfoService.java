/*
 * Retrofit endpoints for listing, adding, changing and deleting children on the user host. Each
 * sends the caller's Authorization value and returns a NetworkTask.Callback. Adding and changing
 * send form fields from a string map, while deleting takes only the id in the path.
 */
package service;

import java.util.Map;

import api.response.DetailListResponse;
import network.NetworkTask;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The signed-in user's children on the user host (used through app.api.UserInfoApi).
 */
public interface UserInfoService {

    /**
     * One page (from 1) of the children; a page past the end has an empty data list.
     */
    @Headers("Domain-Name: user")
    @GET("user/children")
    NetworkTask.Callback<DetailListResponse> getUserInfo(@Header("Authorization") String token, @Query("page") int page);

    /**
     * Adds a child: nickname, gender (0-2), birth_date (yyyy-MM-dd).
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @POST("user/children")
    NetworkTask.Callback<Void> updateUserInfo(@Header("Authorization") String token, @FieldMap Map<String, String> params);

    /**
     * Changes the given fields of a child.
     */
    @Headers("Domain-Name: user")
    @FormUrlEncoded
    @PUT("user/children/{id}")
    NetworkTask.Callback<Void> updateUserProfile(@Header("Authorization") String token, @Path("id") long id, @FieldMap Map<String, String> params);

    /**
     * Deletes the child with this id; Void means the reply body is not read.
     */
    @Headers("Domain-Name: user")
    @DELETE("user/children/{id}")
    NetworkTask.Callback<Void> clearUserInfo(@Header("Authorization") String token, @Path("id") long id);
}
