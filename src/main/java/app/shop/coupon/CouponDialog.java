/*
 * Shows a full-screen dialog that lists coupons of status NORMAL for the given item ids, page by
 * page, and hands the id of a tapped coupon to a callback. showCoupon checks the login state, puts
 * the item ids in the arguments and shows the dialog; onCreate reads them back, and
 * onActivityCreated builds the views and sends message 1 to handler5, which calls loadPage(1). The
 * request callbacks update the shared items list, the adapter, the refresh layout and the prompt
 * text. The refresh layout's listener reloads page 1 on refresh and asks for the next page on
 * load-more, pausing paging after a 504 until the network is back.
 */
package app.shop.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import api.response.OrderItemListResponse;

import app.model.CouponUsage;
import app.plugin.DialogCallback;
import app.common.ui.LoadMoreScrollListener;
import app.common.ui.SessionManager;
import app.dialog.BaseDialogFragment;
import app.util.ClickUtils;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_shop.R;

import com.alibaba.android.arouter.launcher.ARouter;

import app.listener.LifecycleListener;

import http.ApiResponse;

import network.NetworkTask;

import shop.model.CouponStatus;

import shop.adapter.DialogCouponAdapter;

import shop.payment.OrderRequests;

import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String ARG_ITEM_IDS = "intent_param_string_itemIds";
    /**
     * Set in onCreate and cleared in onDestroy, so it points at a dialog only between those two
     * calls.
     */
    public static CouponDialog instance;
    public RefreshLayout refreshLayout;

    public TextView promptView;
    public DialogCouponAdapter adapter;
    public View rootView;
    public RecyclerView recyclerView;
    public Button completeButton;
    /**
     * Shared with the adapter: page 1 replaces its contents, later pages append, and
     * updateEmptyState reads its size.
     */
    public List<CouponUsage> items = new ArrayList<>();
    public NetworkTask.Callback<OrderItemListResponse> request;
    /**
     * Last successful response; load-more takes its current page plus one as the next page, and
     * while it is null load-more ends with no more data.
     */
    public OrderItemListResponse couponResult;

    public DialogCallback listener;
    /**
     * Read from the arguments in onCreate and passed unchanged to every page request.
     */
    public String itemIds = null;

    @SuppressLint("HandlerLeak")
    public Handler handler5 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 reloads the first page and message 4 refreshes the prompt; other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    loadPage(1);
                    break;
                case 4:
                    updateEmptyState();
                    break;
                default: {
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        // Taps that follow too quickly are dropped, so a double tap cannot act twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_complete || id == R.id.v_blank) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setStyle(DialogFragment.STYLE_NORMAL, R.style.transparentFrameWindowStyle);
        Bundle bundle = getArguments();
        // With no arguments getString is called on null and throws; the catch then closes the
        // dialog.
        try {
            itemIds = bundle.getString(ARG_ITEM_IDS);
        } catch (Exception e) {
            dismiss();
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shop_dialog_coupon, container);
        // A tap anywhere on the root that no child consumes closes the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog.this.dismiss();
            }
        });
        // Keeps the tap that closes the dialog silent.
        rootView.setSoundEffectsEnabled(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the enter and exit animation, fills the screen, and keeps the soft keyboard hidden
        // on open.
        Window controlWindow = getDialog().getWindow();
        controlWindow.setWindowAnimations(R.style.main_menu_anim_style);
        WindowManager.LayoutParams layoutParams = controlWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        controlWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Empties the shared list and pushes it to the adapter; an exception, such as the adapter not
     * yet being built, is ignored and the prompt is still updated.
     */
    private void resetItems() {
        try {
            items.clear();
            adapter.updateCoupons(items);
        } catch (Exception e) {
        }

        updateEmptyState();
    }

    private void initViews() {
        rootView.findViewById(R.id.v_blank).setOnClickListener(this);
        rootView.findViewById(R.id.v_blank).setSoundEffectsEnabled(false);
        // Setting a null listener still makes these views clickable, so taps inside the panel are
        // consumed and do not reach the root listener that closes the dialog.
        rootView.findViewById(R.id.ll_footer).setOnClickListener(null);
        rootView.findViewById(R.id.tv_title).setOnClickListener(null);

        rootView.findViewById(R.id.fl_content).setOnClickListener(null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DialogCouponAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        promptView = (TextView) rootView.findViewById(R.id.tv_prompt);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view);
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh goes through the handler to reload page 1.
                handler5.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                // 上次请求返回 504 时不再加载下一页
                try {
                    // The tag is 504 only if the last request failed with that code; an empty tag
                    // throws on unboxing, is caught, and paging goes on as normal.
                    if (((Integer) recyclerView.getTag()) == 504) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            // The tag is cleared only when the network is up, so the next
                            // load-more tries again; otherwise it keeps stopping here.
                            recyclerView.setTag(null);
                        }
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception e) {
                }
                if (couponResult != null) {
                    // For example, if the last response reported page 3, this asks for page 4.
                    int nextPage = couponResult.getMeta().getPagination().getCurrentPage() + 1;
                    loadPage(nextPage);
                } else {
                    refreshLayout.setNoMoreData().finishLoadMore(0);
                    refreshLayout.finishRefresh();
                }
            }
        });

        completeButton = (Button) rootView.findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);

        // The first load is sent as a handler message, so it runs after initViews returns rather
        // than inside it.
        handler5.sendEmptyMessage(1);

        adapter.setListener(new DialogCouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // With no listener set, a tap just closes the dialog.
                if (listener != null) {
                    listener.onSelected(id);
                }
                dismiss();
            }
        });
    }

    private void updateEmptyState() {
        // An empty list shows the no-data text; a non-empty list hides the prompt.
        if (items.size() == 0) {
            promptView.setText(getString(R.string.shop_dialog_coupon_list_no_data));
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    private void loadPage(final int page) {
        // Each call replaces the stored request with the new one; the callbacks below close over
        // page to tell a first load from a later one.
        request = OrderRequests.requestOrderList(getActivity(), page, CouponStatus.NORMAL, itemIds, new ResponseCallback<OrderItemListResponse>(getActivity()) {
            @Override
            public void onError(int statusCode, Object error) {
                super.onError(statusCode, error);
                // Only a 504 is recorded, on the RecyclerView tag, where load-more checks it.
                if (statusCode == 504) {
                    recyclerView.setTag(statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, final ApiResponse<OrderItemListResponse> response) {
                super.onSuccess(statusCode, response);
                // Results are applied inside a Runnable passed to the dialog's post rather than
                // directly in the callback.
                CouponDialog.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            couponResult = response.getData();
                            if (couponResult.getData() != null) {
                                // The first page replaces the list and resets the no-more-data
                                // flag, so load-more works again after a refresh.
                                if (page == 1) {
                                    items.clear();

                                    refreshLayout.resetNoMoreData();

                                }
                                // An empty page marks the end of the data; adding it changes
                                // nothing.
                                if (couponResult.getData().size() == 0) {
                                    refreshLayout.setNoMoreData().finishLoadMore(0);
                                }
                                List<CouponUsage> list = couponResult.getData();
                                items.addAll(list);
                                adapter.updateCoupons(items);
                            } else {
                                // A response without a data list also ends paging.
                                refreshLayout.setNoMoreData().finishLoadMore(0);
                            }

                        } catch (Exception e) {
                            // Any failure while applying the page, such as a response without
                            // data, is printed and the list is left as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();

                CouponDialog.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after success and after error alike, so the loading indicators
                        // always stop and the prompt is brought up to date.
                        refreshLayout.finishLoadMore(0);
                        refreshLayout.finishRefresh();
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();

                // The loading text is set only while the list is empty, so loading a later page
                // leaves the prompt as it is.
                if (items.size() == 0) {
                    promptView.setText(CouponDialog.this.getString(R.string.common_list_data_loading));
                }
            }
        });
    }

    public static void showCoupon(Activity activity, FragmentManager fm, String tag, String itemIds, DialogCallback listener) {
        // A user who is not logged in gets the user info flow through the routed service instead,
        // and the dialog is not shown.
        if (!SessionManager.getInstance().isLoggedInWithUser()) {
            UserInfoService service = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(activity);
            if (service != null) {
                service.getUserInfoWithFlags(activity, true, true);
            }

            return;
        }
        CouponDialog dialog = new CouponDialog();
        Bundle args = new Bundle();
        // The item ids travel in the arguments so onCreate can read them, while the listener is
        // set straight on the new instance.
        args.putString(ARG_ITEM_IDS, itemIds);

        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, tag);

    }

    private void setListener(DialogCallback listener) {
        this.listener = listener;
    }


    private void setupListeners() {

    }
}
