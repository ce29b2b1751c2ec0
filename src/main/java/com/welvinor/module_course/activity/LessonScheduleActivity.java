/*
 * Shows the class sessions of one day, picked from a horizontal strip of the next fourteen days,
 * as a paged list fetched with TimetableApi.fetchTimetable. initViews builds the date strip and
 * sets selectedDate to today before any load runs. Tapping another day, a profile update, creation
 * and the refresh layout's onStart all post handler message 1, which passes the signed-in user's
 * id to the adapter and loads page 1. Each request captures selectedDate, so a response for a day
 * no longer selected is dropped. The month title follows the first visible date of the strip, and
 * a 504 error tags recyclerView to block load-more until NetworkUtils.isNetworkAvailable() returns
 * true.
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
import android.widget.TextView;

import api.response.CategoryListResponse;

import app.api2.TimetableApi;
import app.common.ui.LoadMoreScrollListener;
import app.common.ui.SessionManager;
import app.listener.LifecycleListener;
import app.model.ClassSession;
import app.types.LoginAction;
import app.types.ProfileUpdateType;
import app.util.DateUtils2;
import app.util.NetworkUtils;
import app.util.StatusBarUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_course.R;

import course.lesson.LessonAdapter;
import course.lesson.WeekAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import http.ApiResponse;

import org.greenrobot.eventbus.ThreadMode;

import network.NetworkTask;

import status.LessonStatus;

import callback.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;

@Route(path = "/course/lesson/schedule/activity", name = "约课")
public class LessonScheduleActivity extends BaseBackSwipeActivity {

    public static LessonScheduleActivity mInstance;

    /**
     * Fourteen date strings from today onward, filled once by initDates; the strip adapter and the
     * month title read them by position.
     */
    public List<String> dates = new ArrayList<>();
    public WeekAdapter dateAdapter;
    public TextView monthText;
    public RecyclerView toolbarRecyclerView;

    public RefreshLayout refreshLayout;

    public RecyclerView recyclerView;
    public ListView2EmptyView emptyView;
    public LessonAdapter adapter;
    public List<ClassSession> lessons = new ArrayList<>();
    /**
     * Body of the last accepted response. Its pagination gives the next page number, and while it
     * is null a load-more request marks the end of the list.
     */
    public CategoryListResponse result;
    public NetworkTask.Callback<CategoryListResponse> request;

    /**
     * Day whose sessions are shown, set to today in initDates and changed only by a tap on a
     * different day; startLoading builds its time range from it.
     */
    public String selectedDate;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // When a user is logged in, the adapter gets the signed-in user's id before
                    // loading. Any exception here is ignored so the load still starts.
                    try {
                        if (SessionManager.getInstance().isLoggedInWithUser()) {
                            adapter.setCurrentUserId(SessionManager.getInstance().getUserInfo().getId());
                        }
                    } catch (Exception ignored) {
                    }
                    startLoading(1);
                    break;
                // Message 4 only refreshes the empty view from the current list size.
                case 4:
                    updateEmptyView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction event) {
        switch (event) {
            case LOGOUT:
                this.clearLessons();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserInfoEvent(ProfileUpdateType event) {
        switch (event) {
            case UPDATE_INFO:
                this.handler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.course_activity_lesson_schedule);
        initTopBarForLeftIcon(getString(R.string.course_title_course_schedule), 0);
        StatusBarUtils.tintStatusBar(this);
        setActionBarDoubleClickReturnTop();

        this.initViews();
        // Initial load for today; initViews must run first because it sets selectedDate and the
        // views that the callbacks use.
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
        MobclickAgent.onPageEnd(LessonScheduleActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(LessonScheduleActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Exceptions while clearing or updating the adapter are ignored so the empty view still
     * switches to its empty state.
     */
    private void clearLessons() {
        try {
            this.lessons.clear();
            this.adapter.setLessons(this.lessons);
        } catch (Exception error) {
        }
        this.updateEmptyView();
    }

    private void initViews() {
        // monthText must be found before initDates, because initDates ends with
        // updateMonthTitle(0), which writes to it.
        this.monthText = (TextView) this.findViewById(R.id.tv_toolbar);
        this.toolbarRecyclerView = (RecyclerView) this.findViewById(R.id.rv_list_toolbar);
        this.toolbarRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.dateAdapter = new WeekAdapter(this, dates);
        this.dateAdapter.setOnWeekClickListener(new WeekAdapter.OnWeekClickListener() {
            @Override
            public void onWeekClick(View view, int position) {
                // Taps on the day already shown do nothing; a different day becomes selectedDate
                // and reloads from page 1.
                if (!selectedDate.equals(dates.get(position))) {
                    selectedDate = dates.get(position);
                    handler.sendEmptyMessage(1);
                }
            }
        });
        this.toolbarRecyclerView.setAdapter(dateAdapter);
        // Fills dates and selectedDate before any tap or load can read them.
        this.initDates();
        this.toolbarRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // After each scroll state change the title shows the month of the first visible
                // date, so scrolling across a month boundary updates it.
                int currentPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                updateMonthTitle(currentPosition);
            }
        });


        this.recyclerView = (RecyclerView) this.findViewById(R.id.rv_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new LessonAdapter(this, this.lessons);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        this.emptyView = (ListView2EmptyView) this.findViewById(R.id.ev_empty);
        this.refreshLayout = (RefreshLayout) this.findViewById(R.id.srl_view);
        this.refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onComplete(@NonNull RefreshLayout layout) {
                try {
                    // With no tag, getTag() is null and unboxing throws a NullPointerException;
                    // the catch swallows it and the normal next-page logic runs.
                    if (((Integer) recyclerView.getTag()) == 504) {
                        // The tag is cleared only when NetworkUtils.isNetworkAvailable() returns true.
                        if (NetworkUtils.isNetworkAvailable()) {
                            recyclerView.setTag(null);
                        }
                        layout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception error) {
                }

                if (result != null) {
                    // Asks for the page after the last one loaded, e.g. page 2 after page 1
                    // succeeded.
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

    private void initDates() {
        Date today = new Date();
        // Today as yyyy-MM-dd is the first selection, and the strip also starts from today, with i
        // = 0.
        selectedDate = DateUtils2.format(today, "yyyy-MM-dd");

        int nextCount = 14; // 获取后两周的数据

        for (int i = 0; i < nextCount; i++) {
            // Adds today plus i days for i from 0 to 13, giving fourteen entries.
            this.dates.add(DateUtils2.plusDays(today, 0, 0, i));
        }

        this.dateAdapter.setWeeks(this.dates);

        updateMonthTitle(0);
    }

    private void updateEmptyView() {
        if (this.lessons.size() == 0) {
            this.emptyView.showEmpty();
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void updateMonthTitle(int position) {
        String date = this.dates.get(position);
        // Reads the two-digit month of the yyyy-MM-dd date and parses it, e.g. "03" to 3, then
        // passes the number to monthName for the title text.
        String month = DateUtils2.monthName(Integer.parseInt(DateUtils2.format(date, "yyyy-MM-dd", "MM")));
        this.monthText.setText(getString(R.string.course_month_param, month));
    }

    private void startLoading(final int page) {
        // Captured so the success callback can tell whether another day was picked while this
        // request was running.
        final String requestedDate = selectedDate;
        // The range covers 00:00:00 to 23:59:59 of the selected day. The status filter is the
        // comma-joined getCode() values of NORMAL, FINISH and DOING, in that order.
        request = TimetableApi.fetchTimetable(this, page, selectedDate + " 00:00:00",
                selectedDate + " 23:59:59", 0L, 0L,
                LessonStatus.NORMAL.getCode() + "," + LessonStatus.FINISH.getCode() + "," + LessonStatus.DOING.getCode(),
                new ResponseCallback<CategoryListResponse>(this) {
                    @Override
                    public void onError(int code, Object message) {
                        super.onError(code, message);
                        if (code == 504) {
                            // Marks the timeout on the list so the next onComplete ends the
                            // load-more without requesting a page.
                            recyclerView.setTag(code);
                        }
                    }

                    @Override
                    public void onSuccess(int code, ApiResponse<CategoryListResponse> response) {
                        super.onSuccess(code, response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Drops a stale response: if day A was requested and day B was
                                    // selected before A answered, A's result is discarded and
                                    // result keeps its earlier value.
                                    if (!requestedDate.equals(selectedDate)) {
                                        return;
                                    }
                                    result = response.body();
                                    // 加载成功
                                    if (result.getData() != null) {
                                        // Page 1 replaces the list and re-enables load-more for
                                        // the day now shown.
                                        if (page == 1) {
                                            lessons.clear();
                                            refreshLayout.resetNoMoreData();
                                            refreshLayout.finishLoadMore(0);
                                        }

                                        // An empty page ends paging for this day.
                                        if (result.getData().size() == 0) {
                                            refreshLayout.setNoMoreData();
                                        }

                                        List<ClassSession> data = result.getData();
                                        lessons.addAll(data);
                                        adapter.setLessons(lessons);
                                    } else {
                                        // A first page with null data still empties the list, so
                                        // sessions of a previously selected day are not left on
                                        // screen.
                                        if (page == 1) {
                                            lessons.clear();
                                            adapter.setLessons(lessons);
                                        }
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
                        // The loading indicator only shows over an empty list; during a refresh or
                        // load-more the current rows stay visible.
                        if (lessons.size() == 0) {
                            emptyView.showLoading();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes both the refresh and load-more indicators, whichever one started
                        // the request. It then shows the empty state or hides the empty view,
                        // based on the list size.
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
