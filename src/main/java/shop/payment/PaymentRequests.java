/*
 * Wraps order endpoints of a cached OrderApi: list, detail, create, Alipay sign info, WeChat pay
 * parameters and receipt confirmation. Each request reads the token from Constants, enqueues the
 * call with a callback and returns the task. WeChat payment first checks that the client is
 * installed and supports the pay API. After a 200 reply it builds a PayReq from the server fields
 * and hands it to the SDK, relaying results to a PayCallback on the UI thread.
 */
package shop.payment;

import android.app.Activity;
import android.content.Context;

import api.response.ObjectListResponse;
import api.response.ObjectResponse;
import api.response.PaySignInfo;
import api.response.WechatPayParams;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_common.utils.ModuleApplication;
import com.welvinor.module_shop.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import toast.ToastUtils;

import app.shop.api.OrderApi;

import http.ApiResponse;

import app.common.ui.ApiClient;

import network.NetworkTask.Callback;

import shop.model.OrderStatus;

import callback.ResponseCallback;

import config.Constants;

public class PaymentRequests {

    public static OrderApi apiService = null;

    /**
     * Created on the first call from the given context's Retrofit and reused afterwards,
     * regardless of the context later passed.
     */
    public static OrderApi getApi(Context context) {
        if (apiService == null) {
            apiService = ApiClient.getRetrofit(context).create(OrderApi.class);
        }
        return apiService;
    }

    public static Callback<ObjectListResponse> requestOrderList(Context context, int page, OrderStatus status, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Status goes into the query map as its numeric value; null leaves the key out.
        if (status != null)
            params.put("status", status.getValue() + "");

        Callback task = getApi(context).getOrders(Constants.getToken(), page, params);
        task.enqueue(callback);
        return task;
    }

    public static Callback<ObjectResponse> requestOrderDetail(Context context, long id, ResponseCallback callback) {
        Callback task = getApi(context).getOrder(Constants.getToken(), id);
        task.enqueue(callback);
        return task;
    }

    /**
     * 提交订单
     */
    public static Callback<Void> submitOrder(Context context, long addressId, Map<Long, Integer> items, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();

        // An address id of 0 is treated as none, so no address_id key is sent.
        if (addressId != 0) {
            params.put("address_id", addressId + "");
        }

        // Items become indexed form keys. For example, entries {7→2, 9→1} give
        // item_model[0][id]=7, item_model[0][count]=2, item_model[1][id]=9 and
        // item_model[1][count]=1. Index order follows the map's iteration order, and an empty map
        // adds no item keys.
        int i = 0;
        for (Map.Entry<Long, Integer> entry : items.entrySet()) {
            params.put("item_model[" + i + "][id]", entry.getKey() + "");
            params.put("item_model[" + i + "][count]", entry.getValue() + "");
            i++;
        }

        Callback task = getApi(context).createOrder(Constants.getToken(), params);
        task.enqueue(callback);
        return task;
    }

    public static Callback<Void> payOrder(Context context, long id) {
        // Sends the checkOrder request through confirmReceipt with a default ResponseCallback
        // built from the context, so the caller gets no result hook.
        return confirmReceipt(context, id, new ResponseCallback(context));
    }

    /**
     * 支付宝支付
     */
    public static Callback<PaySignInfo> requestAlipayOrderInfo(Context context, long id, ResponseCallback callback) {
        // Only the enqueued task is returned; the sign info reaches the caller through the
        // callback.
        Callback task = getApi(context).payAlipay(Constants.getToken(), id);
        task.enqueue(callback);
        return task;
    }

    /**
     * 微信支付
     */
    public static Callback<WechatPayParams> payWithWechat(final Context context, final long id, final PayCallback callback) {

        //判断是否安装微信客户端
        final IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, ModuleApplication.wxAppID);
        // Returns null without sending any request when the client is missing, so callers must
        // null-check the returned task.
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtils.warning(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getResources().getString(R.string.common_wechat_none_client_prompt)).show();
            return null;
        }
        //判断是否支持微信支付
        boolean isPaySupported = wxAPI.getWXAppSupportAPI() >= 570425345;
        // Below the fixed support threshold the method shows a warning and also returns null
        // before any network call.
        if (!isPaySupported) {
            ToastUtils.warning(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getResources().getString(R.string.shop_pay_wx_no_supported_prompt)).show();
            return null;
        }

        Callback<WechatPayParams> task = getApi(context).payWechat(Constants.getToken(), id);
        // Each override calls the base handling first, then forwards to the PayCallback. Failure,
        // success and finish are posted with runOnUiThread, which casts context to Activity, so a
        // non-Activity context throws ClassCastException.
        task.enqueue(new ResponseCallback<WechatPayParams>(context) {

            @Override
            public void onFailure(final int status, final ApiResponse<?> response) {
                super.onFailure(status, response);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(status, response);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final int status, final ApiResponse<WechatPayParams> response) {
                super.onSuccess(status, response);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 starts a payment and 202 is forwarded as a bare status; any
                        // other code gets no forward beyond the base handling.
                        if (status == 200) {
                            // Any exception while reading the data or building the request,
                            // including a null data body, lands in the catch below, which shows
                            // the failure toast and calls onError.
                            try {
                                WechatPayParams result = response.getData();
                                ToastUtils.info(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getResources().getString(R.string.shop_skip_wx_pay_prompt)).show();
                                String wxAppId = ModuleApplication.wxAppID;
                                final IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, wxAppId);
                                // Support is checked again with a new API instance. A failing
                                // check shows the warning and calls onError instead of onComplete.
                                boolean isPaySupported = wxAPI.getWXAppSupportAPI() >= 570425345;
                                if (isPaySupported) {
                                    PayReq req = new PayReq();
                                    // appId comes from the local module setting; every other field
                                    // is copied from the server reply.
                                    req.appId = wxAppId;
                                    req.partnerId = result.getPartnerId();
                                    req.prepayId = result.getPrepayId();
                                    req.nonceStr = result.getNonceStr();
                                    req.timeStamp = result.getTimestamp();
                                    req.packageValue = result.getPackageName();
                                    req.sign = result.getSign();
                                    wxAPI.sendReq(req);
                                    // onComplete follows straight after sendReq and ignores its
                                    // return value, so it only marks the hand-off to the WeChat
                                    // client.
                                    if (callback != null) {
                                        callback.onComplete(status, response);
                                    }
                                } else {
                                    ToastUtils.warning(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getResources().getString(R.string.shop_pay_wx_no_supported_prompt)).show();
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.error(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getResources().getString(R.string.shop_pay_failure_prompt)).show();
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        } else if (status == 202) {
                            // A 202 reply sends no payment request; the callback only receives the
                            // code.
                            if (callback != null) {
                                callback.onStatus(status);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFinish() {
                super.onFinish();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                // Unlike the other three forwards, onStart runs on whatever thread the base
                // callback uses and is not posted to the UI thread.
                if (callback != null) {
                    callback.onStart();
                }
            }

        });
        return task;
    }

    /**
     * 确认收货
     */
    public static Callback<Void> confirmReceipt(Context context, long id, ResponseCallback callback) {
        // The id is boxed to a Long for the checkOrder parameter.
        Callback task = getApi(context).checkOrder(Constants.getToken(), Long.valueOf(id));
        task.enqueue(callback);
        return task;
    }

    /**
     * payWithWechat calls only onStart, onFailure, onComplete, onStatus, onError and onFinish,
     * always guarding for a null callback.
     */
    public interface PayCallback {
        void onError();

        void onStatus(int respCode);

        void onSuccessData(int respCode,Object respInfo);

        void onResponse(int statusCode, ApiResponse<?> apiResponse);

        void onIoError(IOException exception);

        void onThrowable(Throwable throwable);

        void onFailure(int code, ApiResponse<?> apiResponse);

        void onSuccess(int code, ApiResponse<?> apiResponse);

        void onComplete(int code, ApiResponse<WechatPayParams> apiResponse);

        void onCancel();

        void onFinish();

        void onStart();
    }
}
