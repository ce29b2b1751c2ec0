/*
 * Declares the Retrofit endpoints for orders: listing them, fetching one, creating one from form
 * fields, checking one, and requesting WeChat or Alipay payment data for an existing order. Each
 * method takes the Authorization header value from its caller and returns a NetworkTask.Callback
 * that wraps the parsed body.
 */
package app.shop.api;

import api.response.ObjectListResponse;
import api.response.ObjectResponse;
import api.response.PaySignInfo;
import api.response.WechatPayParams;

import java.util.Map;

import network.NetworkTask;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface OrderApi {

    /**
     * The include query asks for each order's items with their courses and items embedded. Page
     * selects the page, and paramsMap adds further query parameters.
     */
    @Headers({"Domain-Name: shop"})
    @GET("orders?include=items.model.courses,items.model.item")
    NetworkTask.Callback<ObjectListResponse> getOrders(@Header("Authorization") String authorization,
                                                       @Query("page") int page,
                                                       @QueryMap Map<String, String> paramsMap);

    /**
     * The body type is Void, so the caller only learns whether the check call succeeded.
     */
    @GET("orders/{orderId}/check")
    NetworkTask.Callback<Void> checkOrder(@Header("Authorization") String authorization,
                                          @Path("orderId") Long orderId);

    @Headers({"Domain-Name: shop"})
    @FormUrlEncoded
    @POST("orders")
    NetworkTask.Callback<Void> createOrder(@Header("Authorization") String authorization,
                                           @FieldMap Map<String, String> paramsMap);

    /**
     * Returns the WeChat payment parameters for the order named in the path.
     */
    @Headers({"Domain-Name: shop"})
    @POST("orders/{orderId}/pay/wechat")
    NetworkTask.Callback<WechatPayParams> payWechat(@Header("Authorization") String authorization,
                                                    @Path("orderId") Long orderId);

    /**
     * Returns the Alipay sign info for the order named in the path.
     */
    @Headers({"Domain-Name: shop"})
    @POST("orders/{orderId}/pay/alipay")
    NetworkTask.Callback<PaySignInfo> payAlipay(@Header("Authorization") String authorization,
                                                @Path("orderId") Long orderId);

    /**
     * Fetches a single order with its items' images embedded.
     */
    @Headers({"Domain-Name: shop"})
    @GET("orders/{orderId}?include=items.model.item.images")
    NetworkTask.Callback<ObjectResponse> getOrder(@Header("Authorization") String authorization,
                                                  @Path("orderId") Long orderId);

}
