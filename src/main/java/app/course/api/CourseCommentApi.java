package app.course.api;

import api.response.ContentListResponse;

import network.NetworkTask;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 描述：课程评论接口
 */
public interface CourseCommentApi {
    //课程评论操作
    //获取课程评论
    @GET("courses/{courseId}/comments?include=user")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<ContentListResponse> getCourseComments(@Path("courseId") Long courseId);

    //删除课程评论
    @DELETE("course/comments/{courseCommentId}")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<Void> deleteCourseComment(@Header("Authorization") String authorization, @Path("courseCommentId") Long courseCommentId);

    //添加课程评论
    @POST("user/courses/{userCourse}/comments")
    @Headers({"Domain-Name: course"})
    @FormUrlEncoded
    NetworkTask.Callback<Void> postCourseComment(
            @Header("Authorization") String authorization,
            @Path("userCourse") Long userCourseId,
            @Field("score") int score,
            @Field("content") String content);


}
