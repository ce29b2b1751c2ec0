package app.course.api;

import api.response.CategoryListResponse;
import api.response.ReviewResponse;
import api.response.ShopResponse;

import network.NetworkTask;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 描述：课程相关接口
 */
public interface LessonScheduleApi {
    //获取最新课程
    @GET("lesson/schedules?include=teacher,lesson.course,userLessons.user")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<CategoryListResponse> getLessonSchedules(
            @Header("Authorization") String authorization,
            @Query("page") int page,
            @QueryMap Map<String, String> params);


    //获取直播房间
    @GET("lesson/schedules/{lessonScheduleId}/room?include=lessonSchedule")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<ShopResponse> getLessonScheduleRoom(@Header("Authorization") String authorization, @Path("lessonScheduleId") long lessonScheduleId);

    //获取课程详情
    @GET("lesson/schedules/{lessonScheduleId}?include=teacher,lesson.course,userLessons.user")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<ReviewResponse> getLessonSchedule(@Header("Authorization") String authorization, @Path("lessonScheduleId") Long lessonScheduleId);

}
