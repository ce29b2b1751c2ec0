/*
 * Describes the status endpoints as a Retrofit interface in which each method maps to one HTTP
 * call under the "statuses" path. Each method takes the caller's Authorization value as a header
 * and sends a fixed "Domain-Name: status" header with it. The two post-creating calls and the
 * comment call send form fields. The delete and the fetch send only the token and a path id, and
 * only the fetch expects a typed reply.
 */
package app.api3;

import network.NetworkTask;
import api.response.ProfileResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StatusApi {

    /**
     * Each entry in images is sent as its own images[] form field, so a two-item list yields two
     * fields with the same name.
     */
    @Deprecated
    @Headers({
            "Domain-Name: status"
    })
    @FormUrlEncoded
    @POST("statuses")
    NetworkTask.Callback<Void> createStatus(
            @Header("Authorization") String auth_token,
            @Field("content") String content,
            @Field("images[]") List<String> images,
            @Field("video") String video,
            @Field("link_url") String linkUrl
    );

    /**
     * The images list goes out as repeated images[] fields, and every key of param becomes a
     * further form field with its value, so callers can add fields without a new signature.
     */
    @Headers({
            "Domain-Name: status"
    })
    @FormUrlEncoded
    @POST("statuses")
    NetworkTask.Callback<Void> createStatusWithImages(
            @Header("Authorization") String auth_token,
            @Field("images[]") List<String> images,
            @FieldMap Map<String, Object> param
    );

    /**
     * The status id fills the {statusId} segment, so id 42 posts to statuses/42/comments.
     */
    @Headers({
            "Domain-Name: status"
    })
    @FormUrlEncoded
    @POST("statuses/{statusId}/comments")
    NetworkTask.Callback<Void> addComment(
            @Header("Authorization") String auth_token,
            @Path("statusId") Long statusId,
            @Field("content") String content
    );

    /**
     * Unlike the methods above, this carries no @FormUrlEncoded and no @Field fields; only the token
     * and path id are sent.
     */
    @Headers({
            "Domain-Name: status"
    })
    @POST("statuses/{statusId}/likes")
    NetworkTask.Callback<Void> likeStatus(
            @Header("Authorization") String auth_token,
            @Path("statusId") Long statusId
    );

    /**
     * Like likeStatus, it has no form annotation, so no body fields are sent.
     */
    @Headers({
            "Domain-Name: status"
    })
    @DELETE("statuses/{statusId}")
    NetworkTask.Callback<Void> deleteStatus(
            @Header("Authorization") String auth_token,
            @Path("statusId") Long statusId
    );

    /**
     * The include query is fixed in the path template, so every fetch asks for images and video
     * along with the status; the reply is read as ProfileResponse.
     */
    @Headers({
            "Domain-Name: status"
    })
    @GET("statuses/{statusId}?include=images,video")
    NetworkTask.Callback<ProfileResponse> getStatus(
            @Header("Authorization") String auth_token,
            @Path("statusId") Long statusId
    );

}
