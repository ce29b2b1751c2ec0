package app.course.api;

import api.response.ContentListResponse;

import network.NetworkTask;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 描述：公开课或老师的留言或相关动态
 */
public interface LessonCommentApi {

    //新增课程评论
    @FormUrlEncoded
    @POST("lessons/{lessonId}/comments")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<Void> postLessonComment(@Header("Authorization") String authorization, @Path("lessonId") Long lessonId, @FieldMap Map<String, String> params);

    //获取评论列表
    @GET("lessons/{lessonId}/comments?include=user")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<ContentListResponse> getLessonComments(@Path("lessonId") Long lessonId);

    //新增老师评论
    @FormUrlEncoded
    @POST("teachers/{teacherId}/comments")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<Void> postTeacherComment(@Header("Authorization") String authorization, @Path("teacherId") Long teacherId, @FieldMap Map<String, String> params);


}
