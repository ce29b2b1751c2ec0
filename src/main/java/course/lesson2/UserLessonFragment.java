/*
 * Shows the user's upcoming lessons as a paged list grouped under day headers. Loading starts from
 * onActivityCreated, from the refresh layout's listener and from login events, and each of these
 * ends in requestLessons. Page 1 replaces the shared lessons list, while later pages append to it.
 * Each successful response is applied on the main looper, after which the adapter is refreshed and
 * the day grouping is rebuilt from the whole list. A 504 error is remembered as the RecyclerView
 * tag, which the load-more path checks before asking for another page. The init methods must build
 * the views before the first request, because every callback touches them.
 */
package course.lesson2;

import android.os.Looper;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.response.SkuListResponse;

import app.api2.ActivityApi;

import app.common.ui.LoadMoreScrollListener;

import app.listener.LifecycleListener;

import app.model.LessonProgress;

import app.types.LoginAction;

import app.util.ClickUtils;
import app.util.DateUtils2;
import app.util.IconFont;
import app.util.NetworkUtils;
import app.util.StatusBarUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_course.R;

import course.lesson.LessonListAdapter;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import order.SortOrder;

import router.Router;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import http.ApiResponse;

import network.NetworkTask;

import org.greenrobot.eventbus.ThreadMode;

import base.BaseFragment;

import status.LessonStatus2;

import callback.ResponseCallback;

import decoration.GroupDecoration;
import decoration.GroupItem;

import org.greenrobot.eventbus.Subscribe;

@Route(name = "用户的课表", path = "/course/user/lesson/fragment")
public class UserLessonFragment extends BaseFragment {
    public static final String PAGE_NAME = "Main_UserLesson";
    /**
     * Static reference set in onActivityCreated and cleared in onDestroy, so it is null before the
     * views exist and after the fragment is destroyed.
     */
    public static UserLessonFragment instance = null;

    public LinearLayout actionBar = null;
    public View rootView = null;

    public RecyclerView recyclerView = null;
    /**
     * Last successful page response; its pagination meta gives the current page from which
     * load-more computes the next one, and it stays null until the first success.
     */
    public SkuListResponse lessonResult = null;
    /**
     * Backing list handed to the adapter; page 1 clears it, later pages append to it, and the
     * group headers are computed from it.
     */
    public List<LessonProgress> lessons = new ArrayList<>();
    public LessonListAdapter adapter = null;
    public ListView2EmptyView emptyView = null;
    public RefreshLayout refreshLayout = null;
    public NetworkTask.Callback<SkuListResponse> lessonCallback = null;
    public GroupDecoration groupDecoration = null;
    /**
     * Header view inflated once in initRecyclerView and reused by every GroupDecoration that
     * rebuildGroupDecoration creates.
     */
    public View groupView = null;
    /**
     * Day the fragment was set up, as yyyy-MM-dd, set only by initDate, so every request filters
     * from that day even if the fragment stays alive past midnight.
     */
    public String date;

    // 1: 重新加载第一页；4: 更新空视图；5: 交给适配器处理单个课程
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestLessons(1);
                    break;
                case 4:
                    updateEmptyView();
                    break;
                case 5:
                    try {
                        // A message 5 must carry a LessonProgress in obj; a wrong type or a null
                        // throws, the outer catch swallows it, and nothing is removed.
                        LessonProgress item = (LessonProgress) msg.obj;
                        int itemPosition = -1;
                        try {
                            itemPosition = adapter.indexOfLesson(item.getId());
                        } catch (Exception ex) {
                            // If the lookup throws, the position falls back to -1 and removeLesson
                            // is still called with that position and the id.
                            itemPosition = -1;
                        }
                        adapter.removeLesson(itemPosition, item.getId());
                    } catch (Exception ex) {
                    }
                    break;
            }
            // Passed to the base Handler for every code, including codes not handled above.
            super.handleMessage(msg);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction action) {
        switch (action) {
            case LOGIN:
                handler.sendEmptyMessage(1);
                break;
            case LOGOUT:
                clearLessons();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;


        // Order matters: the date must be set before any request, and the adapter, refresh layout
        // and empty view must exist before message 1 runs requestLessons, whose callbacks use
        // them.
        initDate();
        initActionBar();
        initRecyclerView();

        handler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the result is kept as rootView, which every init method
        // searches for its views.
        rootView = inflater.inflate(R.layout.course_fragment_user_lesson, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    private void initActionBar() {
        actionBar = (LinearLayout) rootView.findViewById(R.id.common_actionbar_fragment_user_lesson);

        HeaderLayout header = (HeaderLayout) actionBar.findViewById(R.id.common_actionbar);
        header.init(HeaderLayout.TitleType.TITLE_RIGHT_TXTBUTTON);
        header.setTitleAndRightTextButton(getString(R.string.course_title_lesson), R.string.icon_course_history, IconFont.getTypeface(), new HeaderLayout.OnRightIconClickListener() {
            @Override
            public void onRightIconClick() {
                // When isFastClick reports true the tap is dropped, so repeated taps do not open
                // the schedule screen twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Router.getInstance().build("/course/lesson/schedule/activity").navigation(getActivity());
            }
        });

        // Top padding equal to the status bar height keeps the header below the status bar.
        actionBar.findViewById(R.id.v_status_bar).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        initRootView(rootView);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list_user_lesson);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LessonListAdapter(getActivity(), lessons);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));
        emptyView = (ListView2EmptyView) rootView.findViewById(R.id.ev_empty_user_lesson);
        emptyView.setButtonText(getString(R.string.common_btn_enter_schedule_click));

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_view_user_lesson);
        // The refresh layout drives both directions: onStart reloads page 1 through the handler,
        // and onComplete asks for the page after the one in lessonResult.
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                //由本地网络超时（504）而失败的，则需要暂停刷新并等待有网络再进行请求
                try {
                    // With no tag set, unboxing null throws and the empty catch lets the normal
                    // path run. A 504 tag stops this load-more round and is cleared only when the
                    // network is available, so the round after that proceeds: offline it stays
                    // blocked, and the first online round clears the tag but still stops.
                    if ((int) recyclerView.getTag() == 504) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            recyclerView.setTag(null);
                        }
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception e) {
                }

                //正常状态
                if (lessonResult != null) {
                    // If the last response reported page 2, page 3 is requested; lessonResult
                    // holds only the latest response, so pages advance one at a time.
                    int nextPage = lessonResult.getMeta().getPagination().getCurrentPage() + 1;
                    requestLessons(nextPage);
                } else {
                    // Without any successful response there is no page number to continue from, so
                    // paging is marked finished.
                    refreshLayout.setNoMoreData();
                    refreshLayout.finishLoadMore(0);
                }
            }
        });

        groupView = LayoutInflater.from(getActivity()).inflate(R.layout.course_item_user_lesson_group, null);
    }

    /**
     * Runs after every successful page; the previous decoration is removed first so decorations do
     * not stack, and a new one reads the full list.
     */
    private void rebuildGroupDecoration() {
        recyclerView.removeItemDecoration(groupDecoration);
        groupDecoration = new GroupDecoration(getActivity(), groupView, new GroupDecoration.GroupHeaderCallback() {
            @Override
            public void buildGroups(List<GroupItem> groupItemList) {
                try {
                    String previousDay = "";
                    // A group starts at each index whose day differs from the previous lesson's
                    // day; lessons 0 and 1 on one day and lesson 2 on the next give groups at
                    // positions 0 and 2. Only neighbouring lessons merge, so one day split by
                    // another day yields two groups.
                    for (int i = 0, len = lessons.size(); i < len; i++) {
                        //按课表排列
                        LessonProgress item = lessons.get(i);
                        String scheduleAt = item.getLessonSchedule().getData().getBeginAt();
                        String currentDay = DateUtils2.format(scheduleAt, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
                        if (!previousDay.equals(currentDay)) {
                            GroupItem group = new GroupItem(i);
                            group.put("time", currentDay);
                            groupItemList.add(group);
                        }
                        previousDay = currentDay;
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void bindGroupView(View root, GroupItem groupItem) {
                try {
                    TextView tvTitle = (TextView) root.findViewById(R.id.tv_title_user_lesson_group);
                    TextView tvDesc = (TextView) root.findViewById(R.id.tv_desc_user_lesson_group);

                    // A day equal to today's date gets the today title; any other day is converted
                    // back to yyyy-MM-dd to find its weekday for the course_week_param title, and
                    // the description shows the group's day text in both cases.
                    String date = groupItem.get("time").toString();
                    if (DateUtils2.formatNow("yyyy年MM月dd日").equals(date)) {
                        tvTitle.setText(getString(R.string.course_today));
                    } else {
                        date = DateUtils2.format(date, "yyyy年MM月dd日", "yyyy-MM-dd");
                        date = DateUtils2.getWeekday(date);
                        tvTitle.setText(getString(R.string.course_week_param, date));
                    }
                    tvDesc.setText(groupItem.get("time").toString());
                } catch (Exception ex) {

                }
            }
        });
        groupDecoration.setSticky(false);
        recyclerView.addItemDecoration(groupDecoration);
    }

    /**
     * Replaces the loading state shown by the request's onStart: an empty list shows the no-data
     * message, otherwise the empty view is hidden.
     */
    private void updateEmptyView() {
        if (lessons.size() == 0) {
            emptyView.showEmpty(getString(R.string.course_lesson_list_no_data));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initDate() {
        date = DateUtils2.format(new Date(), "yyyy-MM-dd");
    }


    //加载页数为page的课表
    private void requestLessons(final int page) {
        //今天
        String today = date + " 00:00:00";
        String filter = LessonStatus2.STATUS_PADDING.getValue() + "," + LessonStatus2.STATUS_DOING.getValue();
        lessonCallback = ActivityApi.fetchFiltered(
                getActivity(),
                page,
                SortOrder.ID_ASC,
                today,
                filter,
                new ResponseCallback<SkuListResponse>(getActivity()) {
                    @Override
                    public void onSuccess(int httpCode, ApiResponse<SkuListResponse> dataObj) {
                        super.onSuccess(httpCode, dataObj);
                        // The response is applied on the main looper, so the list, adapter and
                        // refresh layout change on the UI thread whatever thread delivers
                        // onSuccess.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lessonResult = dataObj.getData();
                                    if (lessonResult.getData() != null) {
                                        // Page 1 is a reload: old lessons are cleared and paging
                                        // is re-enabled before the new page is appended.
                                        if (page == 1) {
                                            lessons.clear();
                                            refreshLayout.resetNoMoreData();
                                            refreshLayout.finishLoadMore(0);
                                        }
                                        // An empty page marks the end of paging, and the appends
                                        // below then add nothing; a null data list also ends
                                        // paging.
                                        if (lessonResult.getData().size() == 0) {
                                            refreshLayout.setNoMoreData();
                                        }

                                        List<LessonProgress> datas = lessonResult.getData();
                                        lessons.addAll(datas);
                                        adapter.updateLessons(lessons);
                                        rebuildGroupDecoration();
                                    } else {
                                        refreshLayout.setNoMoreData();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int httpCode, Object dataObj) {
                        super.onError(httpCode, dataObj);
                        // Only 504 is remembered; the tag is read in the refresh layout's
                        // onComplete, and later successes do not clear it.
                        if (httpCode == 504) {
                            recyclerView.setTag(Integer.valueOf(httpCode));
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading state appears only on an empty list, so pages already shown
                        // stay visible while more load.
                        if (lessons.size() == 0) {
                            emptyView.showLoading();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both indicators are stopped, since the request may have come from either
                        // a refresh or a load-more.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(0);
                                updateEmptyView();
                            }
                        });
                    }
                }
        );
    }

    /**
     * Adapter exceptions are swallowed so the empty view is still updated.
     */
    private void clearLessons() {
        try {
            lessons.clear();
            adapter.updateLessons(lessons);
        } catch (Exception ex) {
        }

        updateEmptyView();
    }

    public boolean allowBack() {
        return true;
    }

    /** Registers the fragment for the LoginAction events of handleAuthEvent. */
    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever the service lookup does not throw, even if it returns null;
        // only a thrown exception lets the key pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                HandlerMessageService handlerMessageService =
                        (HandlerMessageService) Router.getInstance()
                                .build("/main/activity/service")
                                .navigation(getActivity());

                if (handlerMessageService != null) {
                    handlerMessageService.sendMessage(1);
                }
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }


    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // Ends the page timing that onFragmentVisible starts under the same page name, so the two
        // calls must stay paired.
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        MobclickAgent.onPageStart(PAGE_NAME);
    }

}
