/*
 * Shows course enrollments requested with the NORMAL status, page by page, in a RecyclerView
 * inside a refresh layout, with a placeholder view for the loading and empty states. onCreateView
 * inflates the root a single time, and initViews hands the shared courses list to the adapter.
 * loadData, the refresh layout's onStart and login events each post REFRESH_PAGE to the handler,
 * which fetches page 1 through loadPage. Callbacks switch to the main looper: page 1 replaces the
 * rows, later pages append, and the finish step closes the indicators and refreshes the
 * placeholder. The refresh layout's onComplete requests the next page unless a 504 error has
 * paused it.
 */
package course.lesson2;

import android.os.Looper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api2.StatusApi;
import app.common.ui.LoadMoreScrollListener;
import enums.CourseStatus;
import app.model.CourseEnrollment;
import app.util.Logger;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.listener.LifecycleListener;

import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_course.R;

import course.lesson.UnderwayCourseAdapter;

import api.response.GoodsListResponse;

import java.util.ArrayList;
import java.util.List;

import http.ApiResponse;

import org.greenrobot.eventbus.ThreadMode;

import network.NetworkTask;

import app.base.BaseFragment2;

import callback.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;

import app.types.LoginAction;

public class MyCourseUnderwayFragment extends BaseFragment2 {
    public static final String PAGE_NAME = "MyCourse_Underway";
    /**
     * initViews gives the adapter this very list, and loadPage clears and extends it before
     * calling setCourses again.
     */
    public List<CourseEnrollment> courses = new ArrayList<>();
    public UnderwayCourseAdapter adapter;
    public RecyclerView recyclerView;
    public ListView2EmptyView emptyView;
    public RefreshLayout refreshLayout;
    /**
     * The most recent successful body. onComplete takes the next page number from its pagination,
     * and stops load-more while it is null.
     */
    public GoodsListResponse pageData;
    public NetworkTask.Callback<GoodsListResponse> request;
    /**
     * isLoading is set true in the finally block once a success response has been handled, and
     * nothing here resets it, so loadData then posts no further reload.
     */
    public boolean isViewInitialized, isLoading;
    /**
     * Assigned on the first inflation in onCreateView and reset to null in onDestroy.
     */
    public static MyCourseUnderwayFragment instance;
    public View mRootView;

    private void startLoad(int page) {
        loadPage(page);
    }

    public boolean isLazyLoad() {
        return true;
    }




    //------------------------------初始化 开始
    private void initViews() {
        // Needs mRootView inflated first, since each view is found inside it. The placeholder
        // shows loading until the first request finishes.
        recyclerView = mRootView.findViewById(R.id.rv_list_underway);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UnderwayCourseAdapter(getActivity(), courses);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        emptyView = mRootView.findViewById(R.id.ev_empty_underway);
        emptyView.showLoading();

        refreshLayout = (RefreshLayout) mRootView.findViewById(R.id.srl_view_underway);
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                // A page-1 reload goes through the handler instead of running inline.
                handler.sendEmptyMessage(REFRESH_PAGE);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                // The tag holds 504 after loadPage's onError. While it is set, onComplete just
                // closes the load-more indicator. The tag is removed when NetworkUtils reports a
                // network, so the next onComplete loads normally. A non-Integer tag makes the cast
                // throw; the exception is swallowed and paging continues.
                try {
                    // 504 超时后暂停加载更多，网络恢复后才允许再次加载
                    if (getRecyclerView().getTag() != null && ((int) getRecyclerView().getTag()) == 504) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            getRecyclerView().setTag(null);
                        }
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception e) {
                }

                if (pageData != null) {
                    // For example, a last response on page 3 leads to a request for page 4.
                    int nextPage = pageData.getMeta().getPagination().getCurrentPage() + 1;
                    startLoad(nextPage);
                } else {
                    // Nothing has been received yet, so load-more finishes with no more data.
                    refreshLayout.setNoMoreData();
                    refreshLayout.finishLoadMore(0);
                }
            }
        });

    }

    private void setupActionBar() {
        // Binds only after onCreateView has inflated mRootView and initialized the views.
        if (isViewInitialized) {
            bindRootView(mRootView);
        }
    }


    private void updateEmptyView() {
        // Any course hides the placeholder. An empty list moves it from loading to the empty
        // state.
        if (0 == courses.size()) {
            emptyView.showEmpty();
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
    //----------------------------------初始化 结束- -------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 防止重复 onCreateView
        if (null != mRootView) {
            // A root kept from an earlier creation is detached from its old parent so it can be
            // returned again. Only the first call builds the views, listeners and first load.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) parent.removeView(mRootView);
        } else {
            // Inflated with no parent. isViewInitialized is set before loadData so its guard
            // passes.
            mRootView = inflater.inflate(R.layout.course_fragment_my_course_2_underway, null);
            instance = MyCourseUnderwayFragment.this;
            initViews();
            Logger.debugTagged("我的课程->学习中", "初始化完毕");

            isViewInitialized = true;
            loadData();
        }
        return mRootView;
    }



    //----------------------------------网络请求 -------------------------------
    private void loadPage(final int page) {
        // Fetches one page with the NORMAL status value. View work in the success and finish
        // callbacks is posted to the main looper.
        request = StatusApi.fetchByStatus(getActivity(), page, CourseStatus.NORMAL.getValue(), new ResponseCallback<GoodsListResponse>(getActivity()) {
            @Override
            public void onError(int statusCode, Object errorResponse) {
                super.onError(statusCode, errorResponse);
                // A 504 alone tags the RecyclerView and pauses load-more. Other errors leave
                // paging on.
                if (statusCode == 504) {
                    getRecyclerView().setTag(statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, final ApiResponse<GoodsListResponse> response) {
                super.onSuccess(statusCode, response);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pageData = response.getBody();
                            if (pageData.getData() != null) {
                                // Page 1 starts over: the old rows are cleared and no-more-data is
                                // reset so paging can continue.
                                if (page == 1) {
                                    //如果是第一页，则清除原来数据
                                    getCourses().clear();
                                    getRefreshLayout().resetNoMoreData();
                                    getRefreshLayout().finishLoadMore(0);
                                }
                                // An empty page ends paging. Appending its empty list changes
                                // nothing.
                                if (pageData.getData().size() == 0) {
                                    //没有更多数据了
                                    getRefreshLayout().setNoMoreData();
                                }
                                List<CourseEnrollment> cs = pageData.getData();
                                getCourses().addAll(cs);
                                getAdapter().setCourses(getCourses());
                            } else {
                                // A missing data list ends paging too. A null body throws at
                                // getData instead; the exception is printed and the rows stay as
                                // they were.
                                getRefreshLayout().setNoMoreData();
                            }
                        } catch (Exception e) {
                            // 刷新视图时崩溃
                            e.printStackTrace();
                        } finally {
                            // Runs even if handling the body failed.
                            setLoading(true);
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
                        // Both indicators close whatever the result, then the placeholder matches
                        // the list size.
                        getRefreshLayout().finishRefresh();
                        getRefreshLayout().finishLoadMore(0);
                        checkEmptyView();
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading placeholder appears only for an empty list, so refreshes and later
                // pages keep the current rows visible.
                if (getCourses().size() == 0) {
                    //没有数据 则显示加载中
                    getEmptyView().showLoading();
                }
            }
        });
    }

    private void clearData() {
        // Called on logout. An exception while clearing or rebinding is swallowed so the
        // placeholder still updates.
        try {
            courses.clear();
            adapter.setCourses(courses);
        } catch (Exception e) {
        }
        updateEmptyView();
    }

    @Override
    public void onDestroy() {
        // Drops the static reference so it no longer points at this destroyed fragment.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();
        // Sends PAGE_NAME to MobclickAgent page tracking after the base class's handling.
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void trackPageEnd() {
        super.trackPageEnd();
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    @Override
    public void loadData() {
        // Loading needs the views to exist, the fragment to be visible to the user and isLoading
        // to be false.
        if (isViewInitialized && getUserVisibleHint() && !isLoading) {
            Logger.debugTagged("我的课程->学习中", "加载数据");
            handler.sendEmptyMessage(REFRESH_PAGE);
            setupActionBar();
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        Logger.debugTagged("我的课程->学习中", "可见");
        // The root is rebound on every show.
        setupActionBar();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        Logger.debugTagged("我的课程->学习中", "隐藏,不可见");
    }


    /** Registers the fragment for the LoginAction events of handleAuthEvent. */
    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction loginAction) {
        // Delivered on the main thread. A login queues a page-1 reload, a logout clears the list,
        // and any other action is ignored.
        switch (loginAction) {
            case LOGIN:
                //登录成功
                handler.sendEmptyMessage(REFRESH_PAGE);
                break;
            case LOGOUT:
                //退出登录
                clearData();
                break;
        }
    }



    //------------------------------------------跟网络无关代码 ◇◇◇◇◇◇--------



    private static final int REFRESH_PAGE = 0x1;
    /**
     * handleMessage turns REFRESH_PAGE into a page-1 load and REFRESH_EMPTY_VIEW into a
     * placeholder update.
     */
    private static final int REFRESH_EMPTY_VIEW = 0x4;


    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so queued
     * loads run there after the current call finishes.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case REFRESH_PAGE:
                    startLoad(1);
                    break;

                case REFRESH_EMPTY_VIEW:
                    checkEmptyView();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private List getCourses() {
        return courses;
    }

    private ListView2EmptyView getEmptyView() {
        return emptyView;
    }

    private RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    private UnderwayCourseAdapter getAdapter() {
        return adapter;
    }

    private boolean setLoading(boolean loading) {
        // Stores the flag and returns the new value.
        return isLoading = loading;
    }

    private void checkEmptyView() {
        // onFinish and the REFRESH_EMPTY_VIEW message both reach the placeholder update through
        // here.
        updateEmptyView();
    }
}
