/*
 * Shows the signed-in user's child profiles as a paged list with pull-to-refresh and load-more. A
 * reload of page 1 is requested by posting handler message 1, which is done on create, on a LOGIN
 * event, on an OK result for request code 1 and from the refresh layout's onStart. loadPage's
 * callbacks write the response into listData and the shared babies list on the UI thread, and page
 * 1 clears the list before appending. The refresh layout's onComplete reads listData's pagination
 * to request the next page, unless a 504 failure has tagged recyclerView. updateEmptyView shows
 * the empty view whenever babies is empty.
 */
package com.welvinor.module_user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import adapter.BabyAdapter;

import app.api.UserInfoApi;

import app.types.LoginAction;

import callback.ResponseCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_user.R;

import org.greenrobot.eventbus.Subscribe;

import http.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import app.listener.LifecycleListener;

import app.model.ProfileDetail;

import network.NetworkTask;

import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import api.response.DetailListResponse;

import app.common.ui.LoadMoreScrollListener;

import app.util.NetworkUtils;
import app.util.StatusBarUtils;

@Route(path = "/user/my/baby/activity", name = "我的孩子")
public class MyBabyActivity extends BaseBackSwipeActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static MyBabyActivity mInstance;

    public RecyclerView recyclerView;

    /**
     * Body of the last successful response, replaced on every success and null until the first
     * one; onComplete uses its pagination to choose the next page.
     */
    public DetailListResponse listData;
    /**
     * The same list instance is handed to BabyAdapter and mutated in place, so clear/addAll
     * followed by setBabies keeps the adapter and this field in step.
     */
    public List<ProfileDetail> babies = new ArrayList<>();
    /**
     * 适配器
     */
    public BabyAdapter adapter;
    /**
     * 空显示
     */
    public ListView2EmptyView emptyView;
    /**
     * 下拉列表控件
     */
    public RefreshLayout refreshLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.user_activity_my_baby);
        initTopBarForLeftIcon(getString(R.string.user_title_my_baby), 0);
        StatusBarUtils.tintStatusBar(this);
        setActionBarDoubleClickReturnTop();

        initViews();
        // 刷新请求
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking is keyed by the simple class name, so onPageEnd here must use the same
        // string as onPageStart in onResume.
        MobclickAgent.onPageEnd(MyBabyActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyBabyActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 刷新
                case 1:
                    loadPage(1);
                    break;
                // 更新空View
                case 4:
                    updateEmptyView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * APP消息的处理
     *
     * @param action
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction action) {
        switch (action) {
            // 登陆
            case LOGIN:
                handler.sendEmptyMessage(1);
                break;
            // 退出登陆
            case LOGOUT:
                clearBabies();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so backing out of the edit screen does not
        // trigger a reload.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            // 编辑我的孩子
            case 1:
                handler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录 清空数据
     */
    private void clearBabies() {
        // Exceptions, for example an adapter not yet created, are swallowed; the empty view is
        // updated either way so it reflects the now-empty list.
        try {
            this.babies.clear();
            this.adapter.setBabies(this.babies);
        } catch (Exception e) {
            ;
        }
        // 列表为空时 提示
        updateEmptyView();
    }

    /**
     * 初始化
     *
     */
    private void initViews() {
        // 绑定Recyclerview
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // 使用ListView的布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器：使用ListView的布局
        this.recyclerView.setLayoutManager(layoutManager);
        // 设置adapter
        this.adapter = new BabyAdapter(this, this.babies);
        // 设置adapter
        this.recyclerView.setAdapter(this.adapter);
        // 加载更多设置
        this.recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));
        // 空下拉操作View
        this.emptyView = (ListView2EmptyView) findViewById(R.id.ev_empty);
        // 下拉刷新
        this.refreshLayout = (RefreshLayout) findViewById(R.id.srl_view);
        this.refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(final @NonNull RefreshLayout refreshLayout) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(final @NonNull RefreshLayout refreshLayout) {
                // 是否超时
                try {
                    // The tag is 504 only after a timeout in loadPage; when it is null the cast
                    // throws, the catch swallows it and the normal next-page path runs. The tag is
                    // cleared only when the network is available, so with no network every
                    // load-more ends at once without a request.
                    if (((Integer) recyclerView.getTag()).intValue() == 504) {
                        // 判断网络是否连接
                        if (NetworkUtils.isNetworkAvailable()) {
                            recyclerView.setTag(null);
                        }
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception e) {
                    ;
                }

                if (null != listData) {
                    // Requests the page after the last one loaded, e.g. current page 2 gives
                    // loadPage(3).
                    int page = listData.getMeta().getPagination().getCurrentPage() + 1;

                    // 数据不为空 加载第下一页资料
                    loadPage(page);
                } else {
                    // No response has arrived yet, so there is no pagination to continue from;
                    // load-more is closed with no more data.
                    refreshLayout.setNoMoreData();
                    refreshLayout.finishLoadMore(0);
                }
            }
        });
    }

    /**
     * 更新空View
     */
    private void updateEmptyView() {
        // Depends only on babies, so it must run after the list is changed to show the right
        // state.
        if (this.babies.size() == 0) {
            // 如果列表是空的，设置emptyView
            this.emptyView.showEmpty(getString(R.string.user_baby_list_no_data));
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求页面
     * @param page 页号
     */
    private void loadPage(final int page) {
        // The callback is kept in request, replacing any earlier one; onStart, onSuccess and
        // onFinish all act on the shared fields above.
        this.request = UserInfoApi.getUserInfo(this, page, new ResponseCallback<DetailListResponse>(this) {
            @Override
            public void onFailure(final int code, final Object rawData) {
                super.onFailure(code, rawData);
                // 超时统一设值
                if (504 == code) {
                    // Only a 504 is recorded; other failure codes leave the tag as it was, so
                    // load-more keeps trying.
                    recyclerView.setTag(code);
                }
            }

            @Override
            public void onSuccess(int statusCode, final ApiResponse<DetailListResponse> response) {
                super.onSuccess(statusCode, response);
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            listData = response.getBody();
                            // 数据不为空 加载第二页或下一页资料
                            if (null != listData.getData()) {
                                // 第一页时 清空之前的列表
                                if (page == 1) {
                                    babies.clear();
                                    refreshLayout.resetNoMoreData();
                                    // 解决部分机型不弹回的BUG
                                    refreshLayout.closeHeader();
                                }
                                // 没有新数据时
                                if (listData.getData().size() == 0) {
                                    // loadmore下拉刷新标记数量为0时
                                    refreshLayout.setNoMoreData();
                                }
                                List<ProfileDetail> d = listData.getData();
                                babies.addAll(d);
                                adapter.setBabies(babies);
                            } else {
                                // loadmore下拉刷新标记数量为0时
                                refreshLayout.setNoMoreData();
                            }
                        } catch (Exception e) {
                            // Any exception, such as a null body, is printed and leaves the list
                            // as it was before this response.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                // 如果请求第一页没有数据就刷空View
                if (babies.size() == 0) {
                    // The loading state is shown only when nothing is listed yet, so a load-more
                    // over existing rows keeps them visible.
                    emptyView.showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs after every request, successful or not, so both refresh and
                        // load-more indicators always stop and the empty view matches the final
                        // list.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(0);
                        updateEmptyView();
                    }
                });
            }
        });
    }

    /**
     * Callback of the most recent loadPage call, overwritten by each request.
     */
    public NetworkTask.Callback<DetailListResponse> request;
}
