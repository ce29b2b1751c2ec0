/*
 * Retrofit service for the user's notifications: list them by page, delete one, mark one read and
 * mark all read. Each method takes the Authorization header value from its caller and adds the
 * static header "Domain-Name: user".
 */
package notification;

import api.response.ArticleListResponse;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import network.NetworkTask;

/**
 * Retrofit builds the implementation from these annotations. The notificationId argument fills the
 * {notificationId} path segment, and page becomes a query parameter.
 */
public interface NotificationApi {

    /**
     * 消息列表
     */
    @GET("notifications")
    @Headers({"Domain-Name: user"})
    NetworkTask.Callback<ArticleListResponse> getNotifications(@Header("Authorization") String authorization, @Query("page") int page);

    /**
     * 消息删除
     */
    @DELETE("notifications/{notificationId}")
    @Headers({"Domain-Name: user"})
    NetworkTask.Callback<Void> deleteNotification(@Header("Authorization") String authorization, @Path("notificationId") String notificationId);

    /**
     * 消息阅读
     */
    @POST("notifications/{notificationId}/read")
    @Headers({"Domain-Name: user"})
    NetworkTask.Callback<Void> markNotificationRead(@Header("Authorization") String authorization, @Path("notificationId") String notificationId);


    /**
     * 全部阅读
     */
    @POST("notification/read_all")
    @Headers({"Domain-Name: user"})
    NetworkTask.Callback<Void> markAllRead(@Header("Authorization") String authorization);
}
