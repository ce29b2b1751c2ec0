/*
 * Shows orders with status SHIP as a paged list inside a refresh layout, with an empty view that
 * switches between loading, empty and hidden. Every reload from the start goes through handler
 * message 1, which fetches page 1. That message is sent by the first loadData, by a refresh start,
 * by a login event and by an order-pay refresh event. Load-more asks for the page after the one in
 * the last stored response. Responses are merged on the main thread: page 1 replaces the list and
 * later pages append. A 504 error tags the RecyclerView so that load-more pauses until the network
 * is available again.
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

import api.response.ObjectListResponse;

import app.common.ui.LoadMoreScrollListener;
import app.listener.LifecycleListener;
import app.model.Order;
import app.types.LoginAction;
import app.util.Logger;
import app.util.NetworkUtils;

import app.base.BaseFragment2;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import callback.ResponseCallback;

import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_shop.R;

import org.greenrobot.eventbus.Subscribe;

import http.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import network.NetworkTask;

import org.greenrobot.eventbus.ThreadMode;

import shop.adapter.OrderAdapter;
import shop.event.OrderPayRefreshEvent;
import shop.model.OrderStatus;
import shop.payment.PaymentRequests;

public class MyOrderUnshippedFragment extends BaseFragment2 {
    public static final String PAGE_NAME = "MyOrder_UnShipments";

    /**
     * Static handle to the live fragment; it is set on the first inflation in onCreateView and
     * cleared in onDestroy.
     */
    public static MyOrderUnshippedFragment instance;
    private View rootView;
    /**
     * Stays false until initViews has run, so loadData and initActionBar do nothing before the
     * views exist.
     */
    private boolean viewCreated;
    /**
     * Set true after each success callback, even one that threw; once true, loadData no longer
     * starts a load, so later loads come only from handler messages and events.
     */
    private boolean loading;

    /**
     * Null until the first success; its pagination's current page decides which page load-more
     * asks for next.
     */
    private ObjectListResponse orderData;                   // 待发货订单列表返回的对象
    /**
     * The same list instance is handed to the adapter and is cleared and refilled in place rather
     * than replaced.
     */
    private List<Order> orderList = new ArrayList<>();      // 待发货订单列表
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    private ListView2EmptyView emptyView;
    private RefreshLayout refreshLayout;
    /**
     * Replaced by every loadOrders call.
     */
    private NetworkTask.Callback<ObjectListResponse> request;

    /**
     * Used on logout; a failure while clearing or pushing to the adapter is swallowed, so the
     * empty view is still refreshed.
     */
    private void clearOrders() {
        try {
            orderList.clear();
            adapter.updateOrders(orderList);
        } catch (Exception ignore) {
        }
        updateEmptyView();
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OrderAdapter(getActivity(), orderList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        emptyView = (ListView2EmptyView) rootView.findViewById(R.id.ev_empty);
        // Stays in the loading state until a request's onFinish recomputes the empty view.
        emptyView.showLoading();
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view);
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                // A refresh start reloads from page 1 through the handler.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                try {
                    // 504 marks a failed request; wait for the network before paging on
                    if ((int) recyclerView.getTag() == 504) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            recyclerView.setTag(null);
                        }
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception ignore) {
                }
                if (orderData != null) {
                    // For example, a last response on page 2 leads to loadOrders(3).
                    int page = orderData.getMeta().getPagination().getCurrentPage() + 1;
                    loadOrders(page);
                } else {
                    // No response has arrived yet, so both indicators are ended and no page is
                    // asked for.
                    refreshLayout.setNoMoreData().finishLoadMore(0);
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void initActionBar() {
        if (viewCreated) {
            bindRootView(rootView);
        }
    }

    private void updateEmptyView() {
        if (this.orderList.size() == 0) {
            this.emptyView.showEmpty();
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadOrders(1);
                    break;
                case 4:
                    updateEmptyView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void loadData() {
        // Loads only once the views exist, the page is visible to the user and no earlier success
        // has set loading.
        if (viewCreated && getUserVisibleHint() && !loading) {
            Logger.debugTagged("我的订单->待发货", "加载数据");
            this.handler.sendEmptyMessage(1);
            initActionBar();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction action) {
        switch (action) {
            case LOGIN:
                this.handler.sendEmptyMessage(1);
                break;
            case LOGOUT:
                clearOrders();
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrderPayRefreshItemModelEvent(OrderPayRefreshEvent event) {
        // A payment refresh can move an order between statuses, so the list is reloaded from page
        // 1.
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        Logger.debugTagged("我的订单->待发货", "隐藏,不可见");
    }

    @Override
    public void onShown() {
        super.onShown();
        Logger.debugTagged("我的订单->待发货", "可见");
        initActionBar();
    }

    public boolean isLazyLoadEnabled() {
        return true;
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void trackPageEnd() {
        super.trackPageEnd();
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept root view is detached from its old parent before it is returned again, because
        // a view with a parent cannot be added to a new one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Inflated only once per fragment. viewCreated is set after initViews so that the
            // loadData call below passes its check.
            rootView = inflater.inflate(R.layout.shop_fragment_my_order, null);
            instance = this;
            initViews();
            Logger.debugTagged("我的订单->待发货", "初始化完毕");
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

    private void loadOrders(final int page) {
        // Each call sends a new request for the given page with status SHIP; the result is handled
        // in the callbacks below.
        request = PaymentRequests.requestOrderList(getActivity(), page, OrderStatus.SHIP, new ResponseCallback<ObjectListResponse>(getActivity()) {
            @Override
            public void onSuccess(int statusCode, ApiResponse<ObjectListResponse> response) {
                super.onSuccess(statusCode, response);
                // Posted to the main looper so the list, adapter and refresh layout are changed on
                // the main thread, whatever thread delivers the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            orderData = response.getBody();
                            if (orderData.getData() != null) {
                                // Page 1 replaces the list and re-enables load-more; other pages
                                // append. For example, 10 shown and a page 2 of 10 gives 20.
                                if (page == 1) {
                                    orderList.clear();
                                    refreshLayout.resetNoMoreData();
                                }
                                // An empty page marks the end of the data, but the list is still
                                // pushed to the adapter.
                                if (orderData.getData().size() == 0) {
                                    refreshLayout.setNoMoreData().finishLoadMore(0);
                                }
                                List<Order> it = orderData.getData();
                                orderList.addAll(it);
                                adapter.updateOrders(orderList);
                            } else {
                                refreshLayout.setNoMoreData().finishLoadMore(0);
                            }
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        } finally {
                            loading = true;
                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode, Object error) {
                super.onError(statusCode, error);
                // Only a 504 is recorded; the load-more handler reads this tag.
                if (statusCode == 504) {
                    recyclerView.setTag(statusCode);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, ending both indicators and showing the empty state
                // if nothing was loaded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore(0);
                        refreshLayout.finishRefresh();
                        updateEmptyView();
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner appears only when no orders are on screen, so a refresh over
                // existing rows keeps them visible.
                if (orderList.size() == 0) {
                    emptyView.showLoading();
                }
            }
        });
    }
}
