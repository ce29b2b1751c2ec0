/*
 * Shows coupons requested with CouponStatus.USED as a paged, pull-to-refresh list. Every page-1
 * load is queued as message 1 on the fragment's Handler. The refresh layout's listener either
 * reloads page 1 or requests the page following the one in the last stored response. Successful
 * responses are handled on the main thread: they are merged into the coupons list that the adapter
 * shares and kept in couponData to compute the next page. onCreateView must come first, as
 * loadData and showActionBarTip return early until viewCreated is set.
 */
package shop.coupon;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment2;
import callback.ResponseCallback;
import app.common.ui.LoadMoreScrollListener;
import app.model.CouponUsage;
import network.NetworkTask;
import app.types.LoginAction;
import app.util.Logger;
import app.util.NetworkUtils;
import http.ApiResponse;
import api.response.OrderItemListResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import app.listener.LifecycleListener;
import shop.adapter.CouponAdapter;
import shop.model.CouponStatus;
import shop.payment.OrderRequests;
import org.greenrobot.eventbus.Subscribe;

import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_shop.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class UsedCouponFragment extends BaseFragment2 {

    /* Static Field */
    public static final String pageName = "MyCoupon_MayUse";

    /* Instance Field */
    public static UsedCouponFragment instance;
    public View rootView;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Holds the latest successful response, or null before one; its pagination meta drives the
     * next load-more page.
     */
    public OrderItemListResponse couponData;
    public CouponAdapter adapter;
    /**
     * The adapter refers to this exact list, so updates clear and refill it rather than swapping
     * it.
     */
    public List<CouponUsage> coupons = new ArrayList<>();
    public ListView2EmptyView emptyView;

    public NetworkTask.Callback<OrderItemListResponse> couponRequest;

    /* State Variables */
    public boolean viewCreated;
    /**
     * Turned true after any onSuccess and never turned back in this class, so loadData only
     * requests until the first success.
     */
    public boolean loading;

    /**
     * Maps message codes to work, letting loadData, the login event and the refresh listener queue
     * a request instead of calling it inline.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 1: 加载第一页  4: 更新空视图
            switch (msg.what) {
                case 1:
                    requestCoupons(1);
                    break;
                case 4:
                    updateEmptyView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public boolean canLazyLoad() {
        return true;
    }

    @Override
    public void loadData() {
        // Proceeds only if the views exist, the page is marked visible to the user and no success
        // has been recorded.
        if (viewCreated && getUserVisibleHint() && !loading) {
            Logger.debugTagged("我的优惠券->已使用", "加载数据");
            handler.sendEmptyMessage(1);
            showActionBarTip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction action) {
        // Received on the main thread; login reloads page 1, logout clears the list, and other
        // actions are ignored.
        switch (action) {
            case LOGIN:
                handler.sendEmptyMessage(1);
                break;
            case LOGOUT:
                clearCoupons();
                break;
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        Logger.debugTagged("我的优惠券->已使用", "可见");
        showActionBarTip();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        Logger.debugTagged("我的优惠券->已使用", "隐藏,不可见");
    }

    @Override
    public void trackPageEnd() {
        super.trackPageEnd();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();
        MobclickAgent.onPageStart(pageName);
    }

    /* Life Cycle */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept view is removed from its previous parent, since Android refuses
        // a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.shop_fragment_my_coupon, null);
            instance = this;
            initView();
            Logger.debugTagged("我的优惠券->已使用", "初始化完毕");
            // Set ahead of loadData, which returns at once while this flag is false.
            viewCreated = true;
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /* Private Methods */
    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CouponAdapter(getActivity(), coupons);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        emptyView = rootView.findViewById(R.id.ev_empty);
        emptyView.showLoading();

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view);

        LifecycleListener listener = new LifecycleListener() {

            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                // A refresh reloads page 1; when its response arrives, the list and the
                // no-more-data mark are reset.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                // 错误强制关闭
                try {
                    // A 504 saved by onError halts paging without a request. If no tag is set, the
                    // int cast unboxes null and throws, and the empty catch continues to normal
                    // paging.
                    if ((int)recyclerView.getTag() == 504) {

                        // The saved 504 is dropped only when the network is available, so the next
                        // load-more retries.
                        if (NetworkUtils.isNetworkAvailable()) {
                            recyclerView.setTag(null);
                        }
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception e) {}

                if (couponData != null) {
                    // Example: a last response at page 1 leads to a request for page 2.
                    int page = couponData.getMeta().getPagination().getCurrentPage() + 1;
                    requestCoupons(page);
                } else {
                    // No response has arrived, so there is no page to continue from: mark the end
                    // and close both indicators.
                    refreshLayout.setNoMoreData().finishLoadMore(0);
                    refreshLayout.finishRefresh();
                }
            }
        };

        refreshLayout.setLifecycleListener(listener);
    }

    private void clearCoupons() {
        // Failures such as a null adapter before initView are swallowed, so updateEmptyView is
        // still reached.
        try {
            coupons.clear();
            adapter.updateCoupons(coupons);
        } catch (Exception e) {

        }
        updateEmptyView();
    }

    private void showActionBarTip() {
        if (!viewCreated) {
            return;
        }
        // Hands the hosting activity's action bar to the base class's bindRootView on each load
        // and each show.
        View tipView = getActivity().findViewById(R.id.common_actionbar);
        bindRootView(tipView);
    }

    private void updateEmptyView() {
        if (coupons.size() == 0) {
            emptyView.showEmpty(getString(R.string.shop_my_coupon_list_no_data));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    //已使用的优惠券请求
    private void requestCoupons(int page) {
        // Requests one page filtered by CouponStatus.USED; the callbacks below update the list,
        // the refresh layout and the empty view.
        couponRequest = OrderRequests.requestOrderList(getActivity(), page, CouponStatus.USED,
                new ResponseCallback<OrderItemListResponse>(getActivity()) {

                    @Override
                    public void onError(int errorCode, Object msg) {
                        super.onError(errorCode, msg);

                        // Only a 504 is stored, as a tag on the list for the load-more path.
                        if (errorCode == 504){
                            recyclerView.setTag(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(int rs, final ApiResponse<OrderItemListResponse> response) {
                        super.onSuccess(rs, response);
                        // Posted to the main Looper so that list and view work runs on the UI
                        // thread, regardless of the calling thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    couponData = response.getData();
                                    if (couponData.getData() != null) {
                                        // Page 1 replaces the list and clears an earlier
                                        // no-more-data mark; later pages append.
                                        if (page == 1) {
                                            coupons.clear();
                                            refreshLayout.resetNoMoreData();
                                        }

                                        // An empty page marks the end of the results; the adapter
                                        // update below still happens.
                                        if (couponData.getData().size() == 0) {
                                            refreshLayout.setNoMoreData().finishLoadMore(0);
                                        }

                                        List<CouponUsage> newCoupons = couponData.getData();
                                        coupons.addAll(newCoupons);
                                        adapter.updateCoupons(coupons);
                                    } else {
                                        refreshLayout.setNoMoreData().finishLoadMore(0);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Inside finally, so it runs even if processing threw, for
                                    // example on a null response body.
                                    loading = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Closes both indicators and rechecks the empty view against the
                                // current list, on the main thread.
                                refreshLayout.finishLoadMore(0);
                                refreshLayout.finishRefresh();
                                updateEmptyView();
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        // Loading shows only over an empty list, so visible rows stay in place
                        // while another page loads.
                        super.onStart();
                        // 列表为空时显示加载中
                        if (coupons.size() == 0) {
                            emptyView.showLoading();
                        }
                    }
                }
        );
    }

}
