/*
 * Lists the user's orders filtered by OrderStatus.RECEIPT as a paged list with pull-to-refresh and
 * load-more. onCreateView builds the views once, sets initialized and calls loadData, which posts
 * message 1 so the handler calls loadPage(1). Each response is applied on the main looper to the
 * orders list the adapter shares: page 1 replaces its items, later pages append, and orderData
 * keeps the last response for choosing the next page. A login or a payment event reloads from page
 * 1, and logout clears the list.
 */
package shop.coupon;

import android.os.Handler;
import android.os.Looper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.Order;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import api.response.ObjectListResponse;

import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_shop.R;

import java.util.ArrayList;
import java.util.List;

import http.ApiResponse;

import app.common.ui.LoadMoreScrollListener;

import org.greenrobot.eventbus.ThreadMode;

import app.util.Logger;
import app.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;

import app.types.LoginAction;

import shop.event.OrderPayRefreshEvent;

import shop.adapter.OrderAdapter;

import shop.payment.PaymentRequests;

import shop.model.OrderStatus;

import network.NetworkTask;

import app.base.BaseFragment2;

import callback.ResponseCallback;

import app.listener.LifecycleListener;

/**
 * 待收货list
 */
public class UnReceiveOrderFragment extends BaseFragment2 {
  public static final String PAGE_NAME = "MyOrder_UnReceiveCargo";
  /**
   * Set on the first onCreateView and reset to null in onDestroy.
   */
  public static UnReceiveOrderFragment instance = null;
  public boolean initialized = false;
  public View rootView;
  public RefreshLayout refreshLayout;
  public RecyclerView recyclerView;
  /**
   * Last page response; onComplete reads its current page to pick the next one, and it is null
   * until a response arrives.
   */
  public ObjectListResponse orderData;

  public NetworkTask.Callback<ObjectListResponse> orderRequest;

  /**
   * The adapter receives this same list in initViews, so the list is changed in place and each
   * change is followed by updateOrders.
   */
  public List<Order> orders = new ArrayList<>();

  public OrderAdapter adapter;
  public ListView2EmptyView emptyView;
  /**
   * Set to true after the first successful response, even if parsing it throws. From then on
   * loadData returns early and starts no load.
   */
  public boolean loading = false;
  /**
   * 分页加载
   */
  @SuppressLint("HandlerLeak")
  public android.os.Handler handler = new android.os.Handler() {
    // Message 1 reloads from the first page; message 4 only recomputes the empty view.
    public void handleMessage(android.os.Message msg) {

      switch (msg.what) {
        case 1:
          loadPage(1);
          break;
        case 4:
          updateEmptyView();
          break;

      }

      super.handleMessage(msg);
    }
  };

  public boolean isLazyLoadEnabled() {
    return true;
  }

  /**
   * Starts a first-page load only once the views exist, the fragment is visible and no successful
   * response has been handled yet, then binds the root view.
   */
  @Override
  public void loadData() {
    if (!initialized) {
      return;
    }

    if (!getUserVisibleHint() || loading) {
      return;
    }

    Logger.debugTagged("我的订单->待收货", "加载数据");

    handler.sendEmptyMessage(1);

    attachActionBar ();
  }

  private void attachActionBar() {
    if (initialized)
      bindRootView(rootView);
  }

  @Override
  public void onHidden() {
    super.onHidden();

    Logger.debugTagged("我的订单->待收货", "隐藏,不可见");

  }

  @Override
  public void onShown() {
    super.onShown();

    Logger.debugTagged("我的订单->待收货", "可见");

    attachActionBar ();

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

  /**
   * 当登录状态改变时刷新
   *
   * @param action 登录或退出
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleAuthEvent(LoginAction action) {
    // LOGIN reloads page 1 through the handler; LOGOUT empties the list so the empty state shows.
    switch (action) {
      case LOGIN:
        handler.sendEmptyMessage(1);
        break;
      case LOGOUT:
        clearOrders();
        break;
    }
  }

  /**
   * 支付完成后，刷新订单列表
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleOrderPayRefreshItemModelEvent(OrderPayRefreshEvent event) {
    // A payment reloads the whole list from page 1, replacing the current items.
    handler.sendEmptyMessage(1);
  }

  private void clearOrders() {
    // An exception from the adapter update is ignored so the empty view is still updated.
    try {
      orders.clear();
      adapter.updateOrders(orders);
    } catch (Exception e) {
    }
    updateEmptyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // A kept rootView is detached from its old parent before being returned, because a view can
    // have only one parent; nothing is rebuilt or loaded in this branch.
    if (rootView != null) {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    } else {
      rootView = inflater.inflate(R.layout.shop_fragment_my_order, null);
      instance = UnReceiveOrderFragment.this;
      initViews();
      Logger.debugTagged("我的订单->待收货", "初始化完毕");

      // This must be set before loadData, which returns early while it is false.
      initialized = true;

      loadData();

    }
    return rootView;
  }

  private void initViews() {


    recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    adapter = new OrderAdapter(getActivity(), orders);
    recyclerView.setAdapter(adapter);

    recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

    emptyView = (ListView2EmptyView) rootView.findViewById(R.id.ev_empty);
    // The loading state stays until updateEmptyView next runs, as it does when a request finishes.
    emptyView.showLoading();
    refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view);

    refreshLayout.setLifecycleListener(new LifecycleListener() {
      @Override
      public void onStart(@NonNull RefreshLayout layout) {
        handler.sendEmptyMessage(1);
      }

      @Override
      public void onComplete(@NonNull RefreshLayout layout) {
        try {
          // The tag holds 504 only after onError saw that code; with no tag the int cast throws
          // and control falls through to paging.
          int netWorkStatus = (int) recyclerView.getTag();
          if (netWorkStatus == 504) {
            // The 504 mark is cleared only once the network is back, so until then load-more ends
            // here without a request.
            if (NetworkUtils.isNetworkAvailable()) {
              recyclerView.setTag(null);
            }
            layout.finishLoadMore(0);
            return;
          }
        } catch (Exception e) {
          // 第一次会报错
        }

        if (orderData != null && orderData != null) {
          // 加载下一页
          int nextPage = orderData.getMeta().getPagination().getCurrentPage() + 1;
          // With a last response on current page 2, this requests page 3, whose items loadPage
          // appends.
          loadPage(nextPage);

        } else {
          layout.setNoMoreData().finishLoadMore(0);
          layout.finishRefresh();
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    instance = null;
    super.onDestroy();
  }

  private void loadPage(int page) {
    // Requests one page filtered by OrderStatus.RECEIPT; the callbacks apply it to the list and
    // end the refresh and load-more states.
    orderRequest = PaymentRequests.requestOrderList(getActivity(), page,
        OrderStatus.RECEIPT,
        new ResponseCallback<ObjectListResponse>(getActivity()) {
          @Override
          public void onSuccess(int code, ApiResponse<ObjectListResponse> response) {
            super.onSuccess(code, response);
            // The list and views are changed only on the main looper, whatever thread delivers the
            // response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {

                try {
                  orderData = response.getBody();
                  if (orderData.getData() != null) {
                    // Page 1 is a refresh: old items are dropped and the no-more-data state is
                    // reset so load-more can run again.
                    if (page == 1) {
                      orders.clear();
                      refreshLayout.resetNoMoreData();
                    }
                    // An empty page sets the no-more-data state; appending it leaves the list
                    // unchanged.
                    if (orderData.getData().size() == 0) {
                      refreshLayout.setNoMoreData().finishLoadMore(0);
                    }
                    List<Order> items = orderData.getData();
                    orders.addAll(items);
                    adapter.updateOrders(orders);
                  } else {
                    // A body without a data list also ends the list.
                    refreshLayout.setNoMoreData().finishLoadMore(0);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  loading = true;
                }

              }
            });

          }

          @Override
          public void onError(int errorCode, Object hint) {
            super.onError(errorCode, hint);
            // The tag makes the next onComplete stop paging; other error codes leave no mark.
            if (errorCode == 504) {
              recyclerView.setTag(errorCode);
            }
          }

          @Override
          public void onFinish() {
            super.onFinish();
            // Handler posts run in order, so when onSuccess came first its list change is in place
            // before updateEmptyView counts the orders.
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
            // Loading is shown only for an empty list, so a refresh or next page keeps the current
            // items on screen.
            if (orders.size() == 0) {
              emptyView.showLoading();
            }
          }
        });
  }

  private void updateEmptyView() {
    // An empty list shows the empty state; any items hide the empty view entirely.
    if (orders.size() == 0) {
      emptyView.showEmpty();
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }
}
