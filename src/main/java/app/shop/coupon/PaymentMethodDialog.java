/*
 * Shows a payment dialog for one order: it loads the order by id, shows its total, and lets the
 * user pay with WeChat or Alipay. The payment buttons are gated by their view tags until the order
 * request ends. payInProgress blocks a second start, and awaitingResume with isResumed track a
 * pending WeChat hand-off so onResume can reload the order. Alipay results arrive through
 * payHandler and WeChat results through onStatus or the ResultListener. Success, an order that is
 * no longer unpaid, and a 400 reply all lead to finishPayment, which notifies the web page, posts
 * an OrderPayRefreshEvent and uses uiHandler to refresh the shop screen and dismiss.
 */
package app.shop.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import api.response.ObjectResponse;
import api.response.PaySignInfo;
import api.response.WechatPayParams;

import app.common.ui.SessionManager;
import app.dialog.BaseDialogFragment;
import app.util.ClickUtils;
import app.util.IconFont;

import com.alipay.sdk.app.PayTask;
import com.welvinor.module_common.activity.BaseWebActivity;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_shop.R;

import callback.ResponseCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import http.ApiResponse;
import network.NetworkTask;
import shop.alipay.PayResult;
import shop.coupon.ShopFragment;
import shop.event.OrderPayRefreshEvent;
import shop.model.OrderStatus;
import shop.model.PaymentType;
import shop.payment.PaymentRequests;
import toast.ToastUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Map;

public class PaymentMethodDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle key for the order id; a missing key or a value of 0 makes onCreate dismiss the
     * dialog.
     */
    public static final String ARG_LONG_ORDER_ID = "intent_param_long_order_id";
    /**
     * Message codes understood by payHandler: the Alipay result map, or a request to finish after
     * a confirmed payment.
     */
    public static final int MSG_PAY_RESULT = 1;
    public static final int MSG_CHECK_ORDER = 2;
    /**
     * Response from the last successful loadOrder; null until then.
     */
    public ObjectResponse order;
    public View rootView;
    /**
     * Starts true and is cleared in onPause. Only the WeChat branch of onResume and the result
     * listener set it back, so after any pause it stays false until one of those runs.
     */
    public boolean isResumed = true;
    public long orderId;
    /**
     * Handle of the pending WeChat request, kept so onResume can cancel it once the user returns.
     */
    public NetworkTask.Callback<WechatPayParams> wechatPayCall;
    public NetworkTask.Callback<PaySignInfo> alipayPayCall;
    public NetworkTask.Callback<ObjectResponse> orderRequest;
    /**
     * Chosen in startPayment; onResume reloads the order only when this is WeChat.
     */
    public PaymentType paymentType = PaymentType.WeChat;
    /**
     * Set in startPayment and cleared by the request callbacks' onFinish, or at once when no
     * WeChat call was created.
     */
    public boolean payInProgress;
    /**
     * True from startPayment until a result arrives or resetFlags runs; onResume needs it to know
     * a payment left the app.
     */
    public boolean awaitingResume;
    public boolean refreshPending;
    public TextView priceText;
    public Button wechatButton;
    public Button alipayButton;
    public TextView closeIcon;
    /**
     * Most recently created dialog, set in onCreate and cleared in onDestroy; uiHandler dismisses
     * through it.
     */
    public static PaymentMethodDialog instance;
    /**
     * Installed by payWithWechat and called from uiHandler message 2 with the code in arg1.
     */
    public ResultListener resultListener;

    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // msg.obj is the map returned by PayTask.payV2 in payWithAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.parse();

                    String resultStatus = payResult.getResultStatus();

                    int payResult1 = -1;

                    // Map Alipay result status codes to local result cases
                    switch (resultStatus) {
                        case "9000":
                            payResult1 = 0;
                            break;
                        case "6001":
                            payResult1 = 1;
                            break;
                        case "6002":
                            payResult1 = 2;
                            break;
                        case "8000":
                            payResult1 = 3;
                            break;
                        case "6004":
                            payResult1 = 4;
                            break;
                        case "4000":
                            payResult1 = 5;
                            break;
                        case "5000":
                            payResult1 = 6;
                            break;
                        default:
                            payResult1 = -1;
                            break;
                    }

                    // Controls are re-enabled and the pending flag cleared before the outcome is
                    // shown, so every outcome lets the user try again.
                    setButtonsEnabled(true);
                    awaitingResume = false;

                    // For example, "9000" becomes 0, shows the success toast and finishes. "6001"
                    // becomes 1 and only shows the cancel toast. "4000", "5000" and unknown codes
                    // fall to the default error toast, and the dialog stays open.
                    switch (payResult1) {
                        case 0:
                            ToastUtils.info(getActivity(), getString(R.string.shop_dialog_order_pay_btn_success)).show();
                            finishPayment();
                            break;
                        case 1:
                            ToastUtils.warning(getActivity(), getString(R.string.shop_dialog_order_pay_btn_cancel)).show();
                            break;
                        case 2:
                            ToastUtils.error(getActivity(), getString(R.string.shop_pay_alipay_6002)).show();
                            break;
                        case 3:
                        case 4:
                            ToastUtils.info(getActivity(), getString(R.string.shop_dialog_order_pay_btn_complete)).show();
                            break;
                        default:
                            ToastUtils.error(getActivity(), getString(R.string.shop_dialog_order_pay_btn_error)).show();
                            break;
                    }

                    break;
                case MSG_CHECK_ORDER:
                    // Arrives from WeChat onStatus or from the result listener's code 0.
                    refreshPending = true;
                    finishPayment();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setStyle(STYLE_NORMAL, R.style.transparentFrameWindowStyle);

        Bundle args = getArguments();

        // If there are no arguments, the resulting exception is caught and the dialog dismisses,
        // the same as for an id of 0.
        try {
            orderId = args.getLong(ARG_LONG_ORDER_ID, 0);

            if (orderId == 0) {
                dismiss();
            }
        } catch (Exception e) {
            dismiss();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shop_dialog_payment_method, container);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be bound before loadOrder, because its callbacks write to the buttons and
        // priceText.
        initViews();

        loadOrder();
    }

    private void initViews() {
        closeIcon = rootView.findViewById(R.id.icon_close);
        closeIcon.setTypeface(IconFont.getTypeface());
        closeIcon.setOnClickListener(this);

        priceText = rootView.findViewById(R.id.tv_price);
        // Shows a price of zero until the order response fills in the real total.
        priceText.setText(getString(R.string.shop_payment_method_price_param, 0f));

        wechatButton = rootView.findViewById(R.id.btn_wechat);
        alipayButton = rootView.findViewById(R.id.btn_alipay);

        wechatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);

        // Payment buttons stay inactive until the order has been loaded
        wechatButton.setTag(false);
        alipayButton.setTag(false);
    }

    private void loadOrder() {
        // onFinish enables both button tags whether the load succeeded or failed. After a failed
        // load the buttons become usable while the price still reads zero.
        orderRequest = PaymentRequests.requestOrderDetail(getActivity(), orderId, new ResponseCallback<ObjectResponse>(getActivity()) {
            @Override
            public void onFinish() {
                super.onFinish();

                wechatButton.setTag(true);
                alipayButton.setTag(true);
            }

            @Override
            public void onSuccess(int statusCode, final ApiResponse<ObjectResponse> response) {
                super.onSuccess(statusCode, response);
                // The view update runs through the dialog's post rather than directly inside the
                // network callback.
                PaymentMethodDialog.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            order = response.getData();

                            // Order data is null: return early and leave the zero price shown.
                            if (order.getData() == null) {
                                return;
                            }

                            // An order whose status is no longer UNPAID needs no payment, so the
                            // dialog finishes at once. Otherwise the total replaces the
                            // placeholder price.
                            if (order.getData().getStatus() != OrderStatus.UNPAID.getValue()) {
                                finishPayment();
                            } else {
                                priceText.setText(getString(R.string.shop_payment_method_price_param,
                                        order.getData().getTotal()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Positions the dialog window: y is set to the display height, and -1 is the MATCH_PARENT
        // value for width and height.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = -1;
        layoutParams.height = -1;

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any button is handled.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.icon_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_wechat) {
            // The tag holds false until the order request's onFinish sets it, so payment cannot
            // start before loading ends.
            if (!(Boolean) wechatButton.getTag()) {
                return;
            }

            startPayment(PaymentType.WeChat);
        } else if (v.getId() == R.id.btn_alipay) {
            if (!(Boolean) alipayButton.getTag()) {
                return;
            }

            startPayment(PaymentType.Alipay);
        }
    }

    @Override
    public void onResume() {
        // Returning from the WeChat app: reload the order and drop the pending request
        if (paymentType.equals(PaymentType.WeChat) && !isResumed && awaitingResume) {
            loadOrder();

            if (wechatPayCall != null) {
                wechatPayCall.cancel();
            }

            awaitingResume = false;
            isResumed = true;

            setButtonsEnabled(true);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks that the app left the foreground, for example to open WeChat; onResume checks
        // this.
        isResumed = false;

        super.onPause();
    }

    @Override
    public void onDestroy() {
        instance = null;

        super.onDestroy();
    }

    private void startPayment(PaymentType paymentType) {
        // Ignores a second start while a request is running; the flag is cleared by the request's
        // onFinish.
        if (payInProgress) {
            return;
        }

        payInProgress = true;
        this.paymentType = paymentType;

        setButtonsEnabled(false);

        // Set before the request leaves the app, so the onResume that follows can tell that a
        // payment is pending.
        awaitingResume = true;

        switch (paymentType) {
            case WeChat:
                payWithWechat();
                break;
            case Alipay:
                payWithAlipay();
                break;
            default:
                break;
        }
    }

    private void payWithAlipay() {
        // Fetches the signed order string from the server and then runs the Alipay SDK with it.
        alipayPayCall = PaymentRequests.requestAlipayOrderInfo(getActivity(), orderId, new ResponseCallback<PaySignInfo>(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
                ToastUtils.info(getActivity(), getString(R.string.shop_find_alipay_info_prompt)).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                payInProgress = false;
            }

            @Override
            public void onFailure(int ret, ApiResponse<?> response) {
                super.onFailure(ret, response);
                // A 400 reply finishes the dialog like a completed payment; other failures only
                // re-enable the controls.
                if (ret == 400) {
                    finishPayment();
                } else {
                    resetFlags();
                }
            }

            @Override
            public void onSuccess(final int statusCode, ApiResponse<PaySignInfo> response) {
                super.onSuccess(statusCode, response);
                try {
                    // On 200 the sign string goes to PayTask.payV2 with true, and the result map
                    // is sent to payHandler for processing. On 202 the success toast is shown and
                    // the dialog finishes without calling Alipay.
                    if (statusCode == 200) {
                        String orderInfo = response.getData().getSign();

                        PayTask alipay = new PayTask(getActivity());

                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();

                        msg.what = MSG_PAY_RESULT;
                        msg.obj = result;

                        payHandler.sendMessage(msg);
                    } else if (statusCode == 202) {
                        // The toast is posted to the UI thread because this callback runs in the
                        // network layer.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.info(getActivity(), getString(R.string.shop_dialog_order_pay_btn_success)).show();
                            }
                        });

                        finishPayment();
                    }
                } catch (Exception e) {
                    resetFlags();
                }
            }
        });
    }

    private void payWithWechat() {
        // The request layer drives the WeChat flow and reports back through the callbacks below.
        wechatPayCall = PaymentRequests.payWithWechat(getActivity(), orderId, new PaymentRequests.PayCallback() {
            @Override
            public void onStart() {
                ToastUtils.info(getActivity(), getString(R.string.shop_find_wechat_pay_info_prompt)).show();

                // Repeats the disabling and the pending flag, since this callback can run
                // separately from startPayment.
                setButtonsEnabled(false);
                awaitingResume = true;
            }

            @Override
            public void onCancel() {
                PaymentMethodDialog.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.warning(getActivity(), getString(R.string.shop_order_pay_prompt_cancel)).show();
                    }
                });
            }

            @Override
            public void onFinish() {
                payInProgress = false;
            }

            // These callbacks end without a confirmed payment, so the controls are re-enabled for
            // another attempt.
            @Override
            public void onSuccessData(int statusCode, Object data) {
                resetFlags();
            }

            @Override
            public void onError() {
                resetFlags();
            }

            @Override
            public void onSuccess(int ret, ApiResponse<?> response) {
                // As with Alipay, a 400 reply finishes the dialog.
                if (ret == 400) {
                    finishPayment();
                }
            }

            @Override
            public void onComplete(final int statusCode, ApiResponse<WechatPayParams> response) {
                try {
                    WechatPayParams params = response.getData();
                } catch (Exception e) {
                    resetFlags();
                }
            }

            @Override
            public void onResponse(int ret, ApiResponse<?> response) {
            }

            @Override
            public void onFailure(int ret, ApiResponse<?> response) {
            }

            @Override
            public void onIoError(IOException e) {
            }

            @Override
            public void onThrowable(Throwable t) {
            }

            @Override
            public void onStatus(int status) {
                // A reported status shows the success toast, then goes through MSG_CHECK_ORDER to
                // finishPayment.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.info(getActivity(), getString(R.string.shop_dialog_order_pay_btn_success)).show();
                    }
                });

                payHandler.sendEmptyMessage(MSG_CHECK_ORDER);
            }
        });

        // No call object means no request was started, so the guard and the buttons are released
        // at once.
        if (wechatPayCall == null) {
            payInProgress = false;
            setButtonsEnabled(true);
        }

        // Receives the WeChat result code through uiHandler message 2. Code 0 shows success and
        // finishes, -1 shows an error, -2 shows a cancel toast, and other codes show an error.
        setResultListener(new ResultListener() {
            @Override
            public void onResult(int statusCode) {
                isResumed = true;
                setButtonsEnabled(true);
                awaitingResume = false;

                switch (statusCode) {
                    case 0:
                        ToastUtils.info(getActivity(), getString(R.string.shop_dialog_order_pay_btn_success)).show();
                        payHandler.sendEmptyMessage(MSG_CHECK_ORDER);
                        break;
                    case -1:
                        ToastUtils.error(getActivity(), getString(R.string.shop_dialog_order_pay_btn_error)).show();
                        break;
                    case -2:
                        ToastUtils.warning(getActivity(), getString(R.string.shop_dialog_order_pay_btn_cancel)).show();
                        break;
                    default:
                        ToastUtils.error(getActivity(), getString(R.string.shop_dialog_order_pay_btn_error)).show();
                        break;
                }
            }
        });
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Ask the shop screen to refresh for the current activity
                        Message requestRefresh = Message.obtain();
                        requestRefresh.what = 1;
                        requestRefresh.obj = PaymentMethodDialog.this.getActivity();

                        // If the shop screen or its handler is missing, the exception is swallowed
                        // so the dismissal below still runs.
                        ShopFragment.instance.handler.sendMessage(requestRefresh);
                    } catch (Exception e) {
                    }

                    try {
                        // Dismisses through the static reference, which onDestroy clears.
                        instance.dismiss();
                    } catch (Exception e) {
                    }

                    break;
                case 2:
                    if (resultListener != null) {
                        resultListener.onResult(msg.arg1);
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Final step after payment or once the order needs no payment. It reloads the host page,
     * broadcasts the refresh, and then closes the dialog through uiHandler.
     */
    private void finishPayment() {
        try {
            // Reloads the web page that asked for the payment; throws when the dialog is not over a
            // web activity, which is ignored so the remaining steps still run.
            ((BaseWebActivity) getActivity()).superHandler.sendEmptyMessage(1);
        } catch (Exception e) {
        }

        // Subscribers receive the order id so they can refresh that order.
        EventBus.getDefault().post(new OrderPayRefreshEvent(orderId));

        // Dismissal is queued on uiHandler instead of called directly, so it runs after the
        // current handler message.
        uiHandler.sendEmptyMessage(1);
    }

    private void resetFlags() {
        // Called from network callbacks, so the view changes run through post.
        post(new Runnable() {
            @Override
            public void run() {
                setButtonsEnabled(true);

                awaitingResume = false;
            }
        });
    }

    private void setButtonsEnabled(boolean enable) {
        // The close icon is toggled too, so the dialog cannot be closed while a payment is
        // pending.
        closeIcon.setEnabled(enable);
        wechatButton.setEnabled(enable);
        alipayButton.setEnabled(enable);
    }

    /**
     * Entry point. A user who is not logged in is routed to the user info service, and no dialog
     * is shown. Otherwise a new dialog is created with the order id in its arguments and shown
     * under the given tag.
     */
    public static void showPaymentDialog(Activity activity, FragmentManager fm, String name, long orderId) {
        if (!SessionManager.getInstance().isLoggedInWithUser()) {
            UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service")
                    .navigation(activity);

            if (userInfoService != null) {
                userInfoService.getUserInfoWithFlags(activity, true, true);
            }

            return;
        }

        PaymentMethodDialog instance = new PaymentMethodDialog();

        Bundle bundle = new Bundle();

        bundle.putLong(ARG_LONG_ORDER_ID, orderId);

        instance.setArguments(bundle);

        instance.show(fm, name);
    }

    /**
     * Callback for a WeChat payment result code, delivered by uiHandler on message 2.
     */
    public interface ResultListener {
        void onResult(int statusCode);
    }
}
