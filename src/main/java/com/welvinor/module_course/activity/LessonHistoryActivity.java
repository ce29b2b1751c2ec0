/*
 * Shows a paged list of lesson progress entries fetched with ActivityApi.fetchFiltered, sorted by
 * ID_DESC, inside a refresh layout. Every page-1 load goes through handler message 1, which is
 * posted at creation, on login and when the refresh layout reports onStart. The refresh layout's
 * onComplete asks for the page after the last one returned. startLoading's callbacks fill the
 * shared lessonList that the adapter displays, and they keep result as the last response body,
 * whose pagination decides the next page. A 504 error leaves a tag on recyclerView that blocks
 * load-more until NetworkUtils.isNetworkAvailable() returns true.
 */
package com.welvinor.module_course.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import api.response.SkuListResponse;

import app.api2.ActivityApi;
import app.common.ui.LoadMoreScrollListener;
import app.listener.LifecycleListener;
import app.model.LessonProgress;
import app.types.LoginAction;
import app.util.NetworkUtils;
import app.util.StatusBarUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_course.R;

import course.lesson.LessonListAdapter;

import order.SortOrder;

import java.util.ArrayList;
import java.util.List;

import http.ApiResponse;

import org.greenrobot.eventbus.ThreadMode;

import network.NetworkTask;

import callback.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;

@Route(path = "/course/lesson/history/activity", name = "课节历史")
public class LessonHistoryActivity extends BaseBackSwipeActivity {

    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static LessonHistoryActivity mInstance;

    public RefreshLayout refreshLayout;

    public RecyclerView recyclerView;
    public ListView2EmptyView emptyView;
    public LessonListAdapter adapter;
    /**
     * Backing list shared with the adapter; a page-1 load replaces its contents and later pages
     * append to it.
     */
    public List<LessonProgress> lessonList = new ArrayList<>();
    /**
     * Last successful response body. It is null until the first success, and while it is null a
     * load-more request marks the list as having no more data.
     */
    public SkuListResponse result;
    public NetworkTask.Callback<SkuListResponse> request;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startLoading(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction event) {
        switch (event) {
            case LOGIN:
                this.handler.sendEmptyMessage(1);
                break;
            case LOGOUT:
                this.clearLessons();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.course_activity_lesson_history);
        initTopBarForLeftIcon(getString(R.string.course_title_lesson_history), 0);
        StatusBarUtils.tintStatusBar(this);
        setActionBarDoubleClickReturnTop();

        this.initViews();
        // Initial load; initViews must run first because the callbacks use adapter, emptyView and
        // refreshLayout.
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume, so the two calls pair up.
        MobclickAgent.onPageEnd(LessonHistoryActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(LessonHistoryActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Exceptions from clearing or updating the adapter are ignored so the empty view is still
     * refreshed, and with an empty list it shows the empty state.
     */
    private void clearLessons() {
        try {
            this.lessonList.clear();
            this.adapter.updateLessons(this.lessonList);
        } catch (Exception error) {
        }
        this.updateEmptyView();
    }

    private void initViews() {
        this.recyclerView = (RecyclerView) this.findViewById(R.id.rv_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new LessonListAdapter(this, this.lessonList, true);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        this.emptyView = (ListView2EmptyView) this.findViewById(R.id.ev_empty);
        this.refreshLayout = (RefreshLayout) this.findViewById(R.id.srl_view);
        this.refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onComplete(@NonNull RefreshLayout layout) {
                try {
                    if (((Integer) recyclerView.getTag()) == 504) {
                        // The tag is cleared only when NetworkUtils.isNetworkAvailable() returns true. Otherwise
                        // every later load-more also stops here.
                        if (NetworkUtils.isNetworkAvailable()) {
                            recyclerView.setTag(null);
                        }
                        layout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception error) {
                }

                if (result != null) {
                    // Requests the page after the one last loaded, e.g. after page 3 succeeded
                    // this loads page 4.
                    startLoading(result.getMeta().getPagination().getCurrentPage() + 1);
                } else {
                    layout.setNoMoreData();
                    layout.finishLoadMore(0);
                }
            }

            @Override
            public void onStart(@NonNull RefreshLayout layout) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void updateEmptyView() {
        if (this.lessonList.size() == 0) {
            this.emptyView.showEmpty();
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void startLoading(final int page) {
        request = ActivityApi.fetchFiltered(this, page, SortOrder.ID_DESC, null, null, new ResponseCallback<SkuListResponse>(this) {
            @Override
            public void onError(int code, Object message) {
                super.onError(code, message);
                if (code == 504) {
                    // Records the timeout on the list view so the next onComplete stops the
                    // load-more instead of requesting another page.
                    recyclerView.setTag(code);
                }
            }

            @Override
            public void onSuccess(int code, ApiResponse<SkuListResponse> response) {
                super.onSuccess(code, response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            result = response.body();
                            // 加载成功
                            if (result.getData() != null) {
                                // Page 1 replaces the list and re-enables load-more, so a refresh
                                // after reaching the end can page again.
                                if (page == 1) {
                                    lessonList.clear();
                                    refreshLayout.resetNoMoreData();
                                    refreshLayout.finishLoadMore(0);
                                }

                                // An empty page, e.g. page 4 returning no items, ends paging while
                                // the list is left as it is.
                                if (result.getData().size() == 0) {
                                    refreshLayout.setNoMoreData();
                                }

                                List<LessonProgress> data = result.getData();
                                lessonList.addAll(data);
                                adapter.updateLessons(lessonList);
                            } else {
                                refreshLayout.setNoMoreData();
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator only replaces an empty list; during a refresh or load-more
                // the existing rows stay visible.
                if (lessonList.size() == 0) {
                    emptyView.showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes both the refresh and load-more indicators, whichever one started this
                // request. It then shows the empty state or hides the empty view, based on the
                // list size.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(0);
                        updateEmptyView();
                    }
                });
            }
        });
    }

}
