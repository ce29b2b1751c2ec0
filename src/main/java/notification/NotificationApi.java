package notification;

import api.response.ArticleListResponse;

import ld.b_2;
import ld.f_2;
import ld.i_2;
import ld.k_2;
import ld.o_2;
import ld.s_2;
import ld.t_2;

import network.NetworkTask;

public interface NotificationApi {

    /**
     * 消息列表
     */
    @f_2("notifications")
    @k_2({"Domain-Name: user"})
    NetworkTask.Callback<ArticleListResponse> getNotifications(@i_2("Authorization") String authorization, @t_2("page") int page);

    /**
     * 消息删除
     */
    @b_2("notifications/{notificationId}")
    @k_2({"Domain-Name: user"})
    NetworkTask.Callback<Void> deleteNotification(@i_2("Authorization") String authorization, @s_2("notificationId") String notificationId);

    /**
     * 消息阅读
     */
    @o_2("notifications/{notificationId}/read")
    @k_2({"Domain-Name: user"})
    NetworkTask.Callback<Void> markNotificationRead(@i_2("Authorization") String authorization, @s_2("notificationId") String notificationId);


    /**
     * 全部阅读
     */
    @o_2("notification/read_all")
    @k_2({"Domain-Name: user"})
    NetworkTask.Callback<Void> markAllRead(@i_2("Authorization") String authorization);
}
