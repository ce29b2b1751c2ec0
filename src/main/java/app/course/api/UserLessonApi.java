package app.course.api;

import api.response.MediaResponse;
import api.response.SkuListResponse;

import network.NetworkTask;

import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 描述：课程商品接口
 */
public interface UserLessonApi {
    //获取用户课程列表
    @GET("user/lessons?include=userCourse,lessonSchedule.teacher,lesson,comments")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<SkuListResponse>  getUserLessons(@Header("Authorization") String authorization, @Query("page") int page, @Query("order") String order, @QueryMap Map<String, String> params);

    // 删除课程收藏
    @DELETE("user/lessons/{userLessonId}")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<Void> deleteUserLesson(@Header("Authorization") String authorization,@Path("userLessonId") Long userLessonId);

    //课程收藏操作
    // 新增课程收藏
    @FormUrlEncoded
    @POST("user/lessons")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<Void> postUserLesson(@Header("Authorization") String authorization,@Field("lesson_schedule_id") Long lessonScheduleId);

    //获取直播详情
    @GET("user/lessons/{userLessonId}?include=userCourse,lessonSchedule.teacher,lesson,comments")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<MediaResponse> getUserLesson(@Header("Authorization") String authorization, @Path("userLessonId")  Long userLessonId);



}
