/*
 * Shows coupons requested with CouponStatus.NORMAL as a paged, pull-to-refresh list. Page-1 loads
 * all pass through message 1 on the fragment's Handler. The refresh layout's listener either
 * starts over at page 1 or fetches the page after the one recorded in the last response. Each
 * successful response is posted to the main thread, merged into the coupons list shared with the
 * adapter, and stored in couponData to derive the next page. onCreateView has to run first,
 * because loadData and showActionBarTip return early until it sets viewCreated.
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

public class UnusedCouponFragment extends BaseFragment2 {

    /* Static Field */
    public static final String pageName = "MyCoupon_MayUse";

    /* Instance Field */
    public static UnusedCouponFragment instance;
    public View rootView;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Null until a response succeeds; its pagination meta gives the current page that load-more
     * builds on.
     */
    public OrderItemListResponse couponData;
    public CouponAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled, never reassigned.
     */
    public List<CouponUsage> coupons = new ArrayList<>();
    public ListView2EmptyView emptyView;

    public NetworkTask.Callback<OrderItemListResponse> couponRequest;

    /* State Variables */
    public boolean viewCreated;
    /**
     * Becomes true after any onSuccess and this class never clears it, so loadData fires a request
     * only up to the first success.
     */
    public boolean loading;

    /**
     * Dispatches by message code; loadData, the login event and the refresh listener post here
     * instead of requesting directly.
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
        // Does nothing unless the views exist, the page is marked visible to the user and no
        // success has been recorded.
        if (viewCreated && getUserVisibleHint() && !loading) {
            Logger.debugTagged("我的优惠券->待使用", "加载数据");
            handler.sendEmptyMessage(1);
            showActionBarTip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction action) {
        // Arrives on the main thread; login reloads page 1, logout empties the list, and any other
        // action is ignored.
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
        Logger.debugTagged("我的优惠券->待使用", "可见");
        showActionBarTip();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        Logger.debugTagged("我的优惠券->待使用", "隐藏,不可见");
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
        // When called again, the kept view is detached from its old parent, because Android
        // rejects adding a view that still has one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.shop_fragment_my_coupon, null);
            instance = this;
            initView();
            Logger.debugTagged("我的优惠券->待使用", "初始化完毕");
            // Has to be set before loadData, which checks this flag first.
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
                // Pulling to refresh reloads page 1; the list and no-more-data mark reset when the
                // response comes back.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                // 错误强制关闭
                try {
                    // A stored 504 stops paging and no request is sent. When no tag exists,
                    // unboxing null in the int cast throws, and the empty catch lets paging
                    // continue below.
                    if ((int)recyclerView.getTag() == 504) {

                        // The tag is cleared only when the network is available, so the next
                        // load-more tries again.
                        if (NetworkUtils.isNetworkAvailable()) {
                            recyclerView.setTag(null);
                        }
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception e) {}

                if (couponData != null) {
                    // Example: if the last response reports page 4, page 5 is requested.
                    int page = couponData.getMeta().getPagination().getCurrentPage() + 1;
                    requestCoupons(page);
                } else {
                    // With no response yet there is no page to continue from, so the end is marked
                    // and both indicators close.
                    refreshLayout.setNoMoreData().finishLoadMore(0);
                    refreshLayout.finishRefresh();
                }
            }
        };

        refreshLayout.setLifecycleListener(listener);
    }

    private void clearCoupons() {
        // Any failure here, such as a null adapter before initView, is swallowed so
        // updateEmptyView still runs.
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
        // Passes the hosting activity's action bar to the base class's bindRootView on load and
        // each time the fragment is shown.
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

    //待使用的优惠券请求
    private void requestCoupons(int page) {
        // Fetches one page filtered by CouponStatus.NORMAL; the callbacks below update the list,
        // the refresh layout and the empty view.
        couponRequest = OrderRequests.requestOrderList(getActivity(), page, CouponStatus.NORMAL,
                new ResponseCallback<OrderItemListResponse>(getActivity()) {

                    @Override
                    public void onError(int errorCode, Object msg) {
                        super.onError(errorCode, msg);

                        // A 504 is the only code kept, as a tag on the list for the load-more path
                        // to read.
                        if (errorCode == 504){
                            recyclerView.setTag(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(int rs, final ApiResponse<OrderItemListResponse> response) {
                        super.onSuccess(rs, response);
                        // Posted to the main Looper so that list and view updates happen on the UI
                        // thread, whichever thread calls back.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    couponData = response.getData();
                                    if (couponData.getData() != null) {
                                        // Page 1 replaces the list and resets any no-more-data
                                        // mark; other pages append.
                                        if (page == 1) {
                                            coupons.clear();
                                            refreshLayout.resetNoMoreData();
                                        }

                                        // An empty page marks the end of the results, though the
                                        // adapter is still refreshed below.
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
                                    // Being in finally, this runs even if processing threw, for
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
                                // Closes both indicators and re-evaluates the empty view against
                                // the current list, on the main thread.
                                refreshLayout.finishLoadMore(0);
                                refreshLayout.finishRefresh();
                                updateEmptyView();
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        // Loading appears only when the list is empty, so shown rows remain while
                        // another page is fetched.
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
