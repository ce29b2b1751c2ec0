/*
 * Bridge object exposed to page JavaScript in a WebView. Page calls arrive on a non-UI thread, so
 * each method hops to the activity's UI thread and returns true at once, before the work runs.
 * async parses a JSON request and dispatches by action name to login, payment, coupon, address,
 * settings or comment handlers; several of these look up services by route path and silently skip
 * when none is found. Results go back to the page by loading a javascript: URL built from the
 * request's callback name, either directly or through the static onActivityResult after the
 * address picker returns.
 */
package com.welvinor.module_common.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import toast.ToastUtils;

import app.model.Address;

import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_common.activity.BaseWebActivity;
import com.welvinor.module_common.route.service.interfaces.CouponDialogFragmentService;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.route.service.interfaces.PaymentMethodDialogFragmentService;

import jsbridge.BridgeAction;

import router.Router;

import app.plugin.DialogCallback;

import bridge.BridgeRequest;

import app.common.ui.DeviceUtils;

import stack.ActivityStack;

import callback.ResponseCallback;

import app.util.DeviceInfo;
import app.util.ToastUtil;

public class JsTools {

    /**
     * Host activity; its UI thread runs every bridge call, and its fragment manager hosts the
     * dialogs.
     */
    public FragmentActivity activity;
    /**
     * Target for javascript: callback URLs; it is null-checked before each use.
     */
    public WebView webView;

    /**
     * Intent extra key under which the result intent carries the JavaScript format string that
     * onActivityResult reads.
     */
    public static final String activityResultCallback = "activity_result_string_callback";
    /**
     * Intent extra key for the Serializable Address read back in onActivityResult.
     */
    public static final String activityResultUserAddress = "activity_result_entity_UserAddress";

    public JsTools(FragmentActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    ////////////////////////////////////// JavaScriptInterface //////////////////////////////////////

    @JavascriptInterface
    @Keep
    public boolean async(final String json) {

        // Only the scheduling happens on the calling thread; the returned true says nothing about
        // whether the action succeeded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Any exception from parsing or from a handler below ends in the outer catch,
                    // which only prints it; the page is never told.
                    final BridgeRequest request = BridgeRequest.parse(json);

                    // Actions not listed below match no case and are ignored.
                    switch (BridgeAction.fromName(request.getFunction())) {

                        case showLoginPage: { // 展示登录页
                            new ResponseCallback<>(activity).showLoginPage();
                            break;
                        }

                        case orderPay: { // 订单支付

                            // The service is fetched by path; when it is null, the order dialog is
                            // never shown and nothing is reported back.
                            PaymentMethodDialogFragmentService service =
                                    (PaymentMethodDialogFragmentService) Router.getInstance()
                                            .build("/shop/payment/method/dialog/fragment/service").navigation(activity);
                            if (service != null) {
                                service.showPaymentMethodDialog(activity, activity.getSupportFragmentManager(),
                                        "PaymentMethodDialogFragment", request.getArgs().getOrderId());
                            }
                            break;
                        }

                        case closeWeb: { // 关闭WebView
                            // This local shadows the activity field. It finishes the top of
                            // ActivityStack, and only when that is a BaseWebActivity, which need
                            // not be the host of this bridge.
                            Activity activity = ActivityStack.getInstance().getTopActivity();
                            if (activity instanceof BaseWebActivity) {
                                activity.finish();
                            }
                            break;
                        }

                        case pushToAddresses: { // 选择收货地址

                            // Request code 1 is the value onActivityResult checks; the callback
                            // name travels with the picker as the jsCallback extra.
                            Router.getInstance().build("/user/my/address/activity")
                                    .withBoolean("isClickReturn", true)
                                    .withString("jsCallback", request.getCallback())
                                    .navigation(activity, 1);
                            break;
                        }

                        case couponPicker: { // 优惠券

                            CouponDialogFragmentService service =
                                    (CouponDialogFragmentService) Router.getInstance()
                                            .build("/shop/coupon/dialog/fragment/service").navigation(activity);
                            if (service != null) {
                                service.showCouponDialog(activity, activity.getSupportFragmentManager(),
                                        "DialogCouponFragment", request.getArgs().getItemModelIds(), new DialogCallback() {
                                            @Override
                                            public void onSelected(long couponId) {
                                                try {
                                                    // Example: callback pickCoupon and coupon ID 42 give
                                                    // javascript:pickCoupon(42), which runs that page
                                                    // function with the ID.
                                                    String evaluateUrl = "javascript:" + request.getCallback() + "(%s)";
                                                    if (webView != null) {
                                                        webView.loadUrl(String.format(evaluateUrl, couponId));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                            break;
                        }

                        case openEzcast: { // 打开EzCast投屏/连线
                            // Opens an external app by its package name, using the shared device
                            // helper.
                            DeviceUtils.launchApp(activity, "com.actionsmicro.ezcast");
                            break;
                        }

                        case openEzcastApplicationDetailSetting: { // 应用详情
                            // Opens the system app-details screen for the same package.
                            DeviceUtils.openAppDetailSettings(activity, "com.actionsmicro.ezcast");
                            break;
                        }

                        case openTetherSetting: { // Hotspot热点
                            // Tethering settings are tried only when airplane mode and Wi-Fi are
                            // both off; otherwise the airplane-mode screen opens directly.
                            if (!DeviceInfo.isAirplaneModeOn() && !DeviceInfo.isWifiEnabled()) {
                                try {
                                    Intent intent = new Intent();
                                    // Names a settings activity by class. If starting it throws,
                                    // the next screen in the chain below is tried, and a failure
                                    // of all three is only logged.
                                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace(); // fall back to other settings screens
                                    try {
                                        activity.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        try {
                                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                try {
                                    activity.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }

                        case openComment: { // 评论

                            // A pooled Message carrying the whole parsed request as obj; what is
                            // 1002, a value the receiving handler has to match.
                            Message msg = Message.obtain();
                            msg.what = 1002;
                            msg.obj = request;

                            // Found by path without a context; if nothing is registered there, the
                            // comment request is dropped.
                            HandlerMessageService handlerMessageService = (HandlerMessageService) Router.getInstance().build("/status/detail/web/activity/service").navigation();
                            if (handlerMessageService != null) {
                                handlerMessageService.sendMessage(msg);
                            }

                            break;
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        return true;
    }


    @JavascriptInterface
    @Keep
    public boolean openActivity(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string is parsed as a URI and routed as-is, so whatever route it names opens
                // on the host activity.
                Router.getInstance().build(Uri.parse(url)).navigation(activity);
            }
        });
        return true;
    }


    @JavascriptInterface
    @Keep
    public boolean showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plain short toast; the other toast methods below differ only in the styled
                // ToastUtils variant they call.
                ToastUtil.makeToast(MyApplication.getInstance().getApplicationContext(),
                        msg, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }


    @JavascriptInterface
    @Keep
    public boolean showToastError(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(MyApplication.getInstance().getApplicationContext(),
                        msg).show();
            }
        });
        return true;
    }

    @JavascriptInterface
    @Keep
    public boolean showToastInfo(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.info(MyApplication.getInstance().getApplicationContext(),
                        msg).show();
            }
        });
        return true;
    }

    @JavascriptInterface
    @Keep
    public boolean showToastSuccess(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(MyApplication.getInstance().getApplicationContext(),
                        msg).show();
            }
        });
        return true;
    }

    @JavascriptInterface
    @Keep
    public boolean showToastWarning(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.warning(MyApplication.getInstance().getApplicationContext(),
                        msg).show();
            }
        });
        return true;
    }


    ////////////////////////////////////// onActivityResult //////////////////////////////////////
    public static void onActivityResult(Activity activity, WebView webView, int requestCode, int resultCode, Intent data) {
        // Only successful results of request code 1, the address picker started by
        // pushToAddresses, are handled; anything else is ignored. The activity that started the
        // picker has to forward its result here for the page to hear back.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // Missing data, a missing extra or a non-Address object throws, and the empty
                    // catch below drops the result silently.
                    Address userAddress = (Address) data.getSerializableExtra(JsTools.activityResultUserAddress);
                    // Expected to hold one %s placeholder: a string such as
                    // javascript:setAddress(%s) with address ID 7 loads javascript:setAddress(7).
                    String evaluateUrl = data.getStringExtra(JsTools.activityResultCallback);
                    if (webView != null) {
                        webView.loadUrl(String.format(evaluateUrl, userAddress.getId()));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
