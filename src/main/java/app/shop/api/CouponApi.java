/*
 * Declares the Retrofit call that lists the user's coupons page by page, embedding each coupon
 * through the include query and adding any extra query parameters from paramsMap.
 */
package app.shop.api;

import api.response.OrderItemListResponse;

import java.util.Map;

import network.NetworkTask;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface CouponApi {

    @Headers({"Domain-Name: shop"})
    @GET("user/coupons?include=coupon")
    NetworkTask.Callback<OrderItemListResponse> getCoupons(@Header("Authorization") String authorization,
                                                           @Query("page") int page,
                                                           @QueryMap Map<String, String> paramsMap);

}
