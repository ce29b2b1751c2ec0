package app.course.api;

import api.response.GroupResponse;
import api.response.ImageResponse;
import api.response.MemberListResponse;
import api.response.MemberResponse;

import network.NetworkTask;

import retrofit2.http.GET;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 描述：课程数据接口
 */
public interface CourseApi {
    //获取课程列表
    @Headers({"Domain-Name: course"})
    @GET("courses")
    NetworkTask.Callback<MemberListResponse> getCourses();

    //获取课程详情
    @Headers({"Domain-Name: course"})
    @GET("courses/{courseId}?include=teachers,assets")
    NetworkTask.Callback<MemberResponse> getCourse(@Path("courseId") Long courseId);

    //获取游客直播房间
    @Headers({"Domain-Name: course"})
    @GET("user/tourist?include=lesson,lessonSchedule")
    NetworkTask.Callback<ImageResponse> getTourist(@Header("Authorization") String authorization);

    //处理直播评价
    @Headers({"Domain-Name: course"})
    @POST("demo_rooms/{demoRoomId}/comments")
    @FormUrlEncoded
    NetworkTask.Callback<GroupResponse> postDemoRoomComment(
            @Header("Authorization") String authorization,
            @Path("demoRoomId") Long demoRoomId,
            @Field("score") int score,
            @Field("content") String content);

    //获取个人直播房间
    @Headers({"Domain-Name: course"})
    @GET("demo_room/my?include=lesson,lessonSchedule")
    NetworkTask.Callback<GroupResponse> getDemoRoom(@Header("Authorization") String authorization);


}
