package app.course.api;

import api.response.AccountResponse;
import api.response.GoodsListResponse;

import network.NetworkTask;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 描述：课程商品接口
 */
public interface UserCourseApi {

    // 获取所有已购课程
    @GET("user/courses?include=course,comments")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<GoodsListResponse> getUserCourses(@Header("Authorization") String authorization, @Query("page") int page, @QueryMap Map<String, String> params);

    //获取商品详情
    @GET("user/courses/{userCourse}?include=course,comments")
    @Headers({"Domain-Name: course"})
    NetworkTask.Callback<AccountResponse> getUserCourse(@Header("Authorization") String authorization, @Path("userCourse")  Long userCourseId);

}
