/*
 * Builds and enqueues a paged coupon-list request through a CouponApi that is created once and
 * then cached, returning the task so the caller can keep it. The short overload passes a null
 * model-id filter to the long one, which adds status and ids to the query map only when they are
 * non-null.
 */
package shop.payment;

import android.content.Context;

import api.response.OrderItemListResponse;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;

import app.shop.api.CouponApi;

import network.NetworkTask.Callback;

import shop.model.CouponStatus;

import callback.ResponseCallback;

import config.Constants;

public class OrderRequests {

    public static CouponApi apiService = null;

    /**
     * The first call creates the service from that context's Retrofit and caches it in the static
     * field, so later calls reuse it whatever context they pass.
     */
    public static CouponApi getApi(Context context) {
        if (apiService == null) {
            apiService = ApiClient.getRetrofit(context).create(CouponApi.class);
        }
        return apiService;
    }

    public static Callback<OrderItemListResponse> requestOrderList(Context context, int page, CouponStatus status, ResponseCallback callback) {
        return requestOrderList(context, page, status, null, callback);
    }

    public static Callback<OrderItemListResponse> requestOrderList(Context context, int page, CouponStatus status, String itemModelIds, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A null status sends no status key, so the request is not filtered by status.
        if (status != null)
            params.put("status", status.getValue() + "");
        if (itemModelIds != null) {
            params.put("item_model_ids", itemModelIds);
        }

        // The token is read from Constants on each call, not stored in the service.
        Callback task = getApi(context).getCoupons(Constants.getToken(), page, params);
        task.enqueue(callback);
        return task;
    }
}
