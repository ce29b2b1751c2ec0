/*
 * Shows the user's notifications in a pull-to-refresh list, loads them from the server page by
 * page, and lets the header's right button mark every loaded notification as read. Loading starts
 * through the handler: message 1 reloads page 1 on first creation, on a login event and when a
 * refresh starts, while a load-more completion asks for the page after the last response's current
 * page. The fragment owns the shared messages list and hands it to the adapter; page 1 responses
 * replace its contents, later pages append to it, and a logout event empties it. A 504 failure is
 * stored on the RecyclerView's tag so the next load-more is skipped until the network is back.
 * When the host is MessageActivity, the header gets a back button, and the analytics page events
 * and back-key routing are skipped.
 */
package app.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import toast.ToastUtils;

import api.client.RequestHelper;
import api.response.ArticleListResponse;

import app.common.ui.AppPreferences;
import app.common.ui.LoadMoreScrollListener;
import app.listener.LifecycleListener;
import app.model.Notification;
import app.types.LoginAction;
import app.util.ClickUtils;
import app.util.DateUtils2;
import app.util.IconFont;
import app.util.NetworkUtils;
import app.util.PermissionPromptDialog;
import app.util.ScreenUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.welvinor.module_base.utils.NotificationUtils;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_message.R;
import com.welvinor.module_message.activity.MessageActivity;

import router.Router;

import listadapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

import http.ApiResponse;

import org.greenrobot.eventbus.ThreadMode;

import network.NetworkTask;

import base.BaseFragment;

import callback.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;

/**
 * 消息中心
 */

@Route(path = "/msg/fragment", name = "消息")
public class MessageFragment extends BaseFragment {

    /**
     * Page name passed to both the analytics start and end calls, so the two records match.
     */
    public static final String PAGE_NAME = "Main_Message";
    public View mRootView;
    public RecyclerView recyclerView;
    public MessageAdapter adapter;
    public ListView2EmptyView emptyView;
    public RefreshLayout refreshLayout;
    /**
     * A single list that the adapter shares and that is changed in place. Every change to it runs
     * on the UI thread, through runOnUi, the handler or a MAIN event-bus delivery.
     */
    public List<Notification> messages = new ArrayList<>();
    public LinearLayout actionBarLayout;
    /**
     * The last successful page response. Its pagination's current page decides the next load-more
     * request; null means no page has loaded yet, so load-more ends with no more data.
     */
    public ArticleListResponse messageResponse;
    /**
     * Holds the callback of the latest page request; each loadMessages call overwrites it.
     */
    public NetworkTask.Callback<ArticleListResponse> pendingRequest;

    /**
     * Set to the live fragment in onActivityCreated and cleared in onDestroy, so it is non-null
     * only between those two calls.
     */
    public static MessageFragment instance;

    /**
     * Ignores rapid repeat taps and does nothing while no notifications are loaded; otherwise it
     * sends the mark-all-read request.
     */
    public HeaderLayout.OnRightIconClickListener headerListener = new HeaderLayout.OnRightIconClickListener() {
        @Override
        public void onRightIconClick() {
            if (ClickUtils.isFastClick())
                return;
            if(messages.size() == 0)
                return;
            markAllRead();
        }
    };

    /**
     * Looks up views from mRootView, so it must run after onCreateView. The adapter gets the
     * shared messages list itself, so later in-place changes followed by setData keep the adapter
     * and the list in step.
     */
    private void initViews() {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_list_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessageAdapter(getActivity(), messages);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        emptyView = (ListView2EmptyView) mRootView.findViewById(R.id.ev_empty_message);
        refreshLayout = (RefreshLayout) mRootView.findViewById(R.id.srl_view_message);
        // A refresh start reloads page 1 through the handler; a load-more completion either
        // fetches the next page or stops paging.
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout refreshLayout) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout refreshLayout) {
                // If the tag is null, the cast throws; the empty catch swallows that and the
                // normal next-page path runs.
                try {
                    // 504: the previous page request timed out
                    if ((Integer) recyclerView.getTag() == 504) {
                        // The tag is cleared only once the network is available again. Until then,
                        // every load-more returns at once without sending a request.
                        if (NetworkUtils.isNetworkAvailable())
                            recyclerView.setTag(null);
                        refreshLayout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception ignored) {
                }
                if (messageResponse != null) {
                    // The next page is the current page plus one; for example, after page 2 has
                    // loaded, load-more requests page 3.
                    int offset = messageResponse.getMeta().getPagination().getCurrentPage() + 1;
                    loadMessages(offset);
                } else {
                    // No page has loaded yet, so there is nothing to page from and paging is
                    // marked finished.
                    refreshLayout.setNoMoreData();
                    refreshLayout.finishLoadMore(0);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout params are applied to the root view.
        mRootView = inflater.inflate(R.layout.msg_fragment_message, null);
        return mRootView;
    }

    /**
     * Asks the server to mark everything read. On success it updates the list locally instead of
     * reloading: each loaded notification without a read time gets the current time, and its row
     * is refreshed.
     */
    private void markAllRead() {
        RequestHelper.fetchDefault(getActivity(), new ResponseCallback<Void>(getActivity()) {
            @Override
            public void onSuccess(int status, ApiResponse<Void> response) {
                super.onSuccess(status, response);
                MessageFragment.this.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.info(getActivity(), getString(R.string.msg_all_read_prompt)).show();
                        for (Notification notification : messages) {
                            if(notification.getReadAt() == null){
                                try {
                                    // If formatting the current time throws, a fixed timestamp
                                    // string is stored instead, so the item still has a read time.
                                    notification.setReadAt(DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss"));
                                } catch (Exception e) {
                                    notification.setReadAt("2019-09-26 12:47:01");
                                }
                                // Stays -1 if the id lookup throws; the update is still tried and
                                // any exception it raises is ignored, so one bad row never stops
                                // the loop.
                                int position = -1;
                                try {
                                    position = adapter.getPosition(notification.getId());
                                } catch (Exception ignore) {
                                }
                                try {
                                    adapter.updateItem(position, notification);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the no-data message when the list is empty and hides the empty view otherwise. It runs
     * after every load finishes and after a logout clear.
     */
    private void updateEmptyView() {
        if (messages.size() == 0)
            emptyView.showEmpty(getString(R.string.msg_list_no_data));
        else
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread. A login reloads page 1 through the handler, a logout empties
     * the list and shows the empty view, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction action) {
        switch (action) {
            case LOGIN:
                handler.sendEmptyMessage(1);
                break;
            case LOGOUT:
                clearMessages();
                break;
        }
    }

    /**
     * Returning true opts this fragment into event-bus delivery, which handleAuthEvent depends on.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Runs after onCreateView has produced mRootView. The action bar is set up first, then the
     * list views, and only then is the first page load queued.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        initActionBar();
        initViews();
        // The load is queued rather than called directly, so it runs on a later main-loop pass,
        // after view setup has finished.
        handler.sendEmptyMessage(1);
        // When system notifications are off, a permission prompt that cannot be cancelled is
        // shown, so the user has to respond to it.
        if (!NotificationUtils.isNotificationEnabled(getActivity())) {
            Dialog dialog = new PermissionPromptDialog()
                    .createDialog(getActivity(), "android.permission.NOTIFICATION", true).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled. If notifications are now enabled, the stored push
        // setting is turned on and push is enabled; if enabling fails, the setting is turned back
        // off and an error toast is shown.
        if(requestCode == 9845) {
            if (NotificationUtils.isNotificationEnabled(getActivity()))
            {
                AppPreferences.getInstance().setPushEnabled(true);
                PushAgent.getInstance(getActivity()).enable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        // The revert and the toast go through runOnUi, which drops them if the
                        // fragment is no longer attached.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                AppPreferences.getInstance().setPushEnabled(false);
                                ToastUtils.error(getActivity(),getString(R.string.common_btn_failure)).show();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Handles the back key only when the host is not MessageActivity. It sends message 1 to the
     * main activity service and consumes the key, even if the service lookup returned null; a
     * routing exception leaves the key unconsumed.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (!(getActivity() instanceof MessageActivity)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    HandlerMessageService service = (HandlerMessageService) Router.getInstance().build("/main/activity/service").navigation(getActivity());
                    if(service != null)
                        service.sendMessage(1);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Records the analytics page start only when the host is not MessageActivity;
     * onFragmentInvisible checks the same condition, so starts and ends always pair up.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if(!(getActivity() instanceof MessageActivity))
            MobclickAgent.onPageStart(PAGE_NAME);
    }

    /**
     * Built on the thread that creates the fragment. A what of 1 loads page 1, a what of 4
     * refreshes the empty view, and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    loadMessages(1);
                    break;
                case 4:
                    updateEmptyView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        if (!(getActivity() instanceof MessageActivity))
            MobclickAgent.onPageEnd(PAGE_NAME);
    }

    /**
     * Requests one page and stores its callback in pendingRequest. Start shows a loading state
     * only when the list is empty. Finish always stops both spinners and updates the empty view,
     * and success applies the page on the UI thread.
     */
    private void loadMessages(final int page) {
        pendingRequest = RequestHelper.fetchById(getActivity(), page, new ResponseCallback<ArticleListResponse>(getActivity()) {
            @Override
            public void onFailure(int status, Object data) {
                super.onFailure(status, data);
                // Storing 504 on the RecyclerView tag makes the next load-more completion skip the
                // request and just end loading.
                if (status == 504) {
                    recyclerView.setTag(status);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (messages.size() == 0) {
                    emptyView.showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MessageFragment.this.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(0);
                        updateEmptyView();
                    }
                });
            }

            @Override
            public void onSuccess(int status, ApiResponse<ArticleListResponse> response) {
                super.onSuccess(status, response);
                MessageFragment.this.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            messageResponse = response.getData();
                            // A response whose data list is null ends paging, the same as an empty
                            // page does.
                            if (messageResponse.getData() != null) {
                                // Page 1 replaces the list and re-enables paging, while later
                                // pages append. An empty page marks no more data; for example, if
                                // page 3 returns zero items, further load-more stops.
                                if (page == 1) {
                                    messages.clear();
                                    refreshLayout.resetNoMoreData();
                                }
                                if (messageResponse.getData().size() == 0) {
                                    refreshLayout.setNoMoreData();
                                }
                                // This local list shadows the field, which is why the next line
                                // uses the qualified MessageFragment.this.messages.
                                List<Notification> messages = messageResponse.getData();
                                MessageFragment.this.messages.addAll(messages);
                                adapter.setData(MessageFragment.this.messages);
                            } else
                                refreshLayout.setNoMoreData();
                        } catch (Exception e) {
                            // Any exception, such as a null response body, is logged and the rest
                            // of the update is skipped.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Empties the shared list on logout. Adapter errors are ignored so that the empty view still
     * gets updated.
     */
    private void clearMessages() {
        try {
            messages.clear();
            adapter.setData(messages);
        } catch (Exception ignore) {
        }
        updateEmptyView();
    }

    /**
     * Runs the action on the main thread while the fragment is attached.
     */
    private void runOnUi(Runnable action) {
        // Drops the action when the fragment has no activity, so callbacks that arrive after
        // detach do nothing.
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * Title bar in the bar layout's HeaderLayout: the title and a right text button.
     */
    private void setupActionBar(LinearLayout bar, String title, int rightId, Typeface typeface,
                                HeaderLayout.OnRightIconClickListener listener) {
        HeaderLayout header = (HeaderLayout) bar.findViewById(R.id.common_actionbar);
        header.init(HeaderLayout.TitleType.TITLE_RIGHT_TXTBUTTON);
        header.setTitleAndRightTextButton(title, rightId, typeface, listener);
    }

    /**
     * As setupActionBar, with a back button that finishes the activity.
     */
    private void setupActionBarWithBack(LinearLayout bar, String title, int rightId, Typeface typeface,
                                        HeaderLayout.OnRightIconClickListener listener) {
        HeaderLayout header = (HeaderLayout) bar.findViewById(R.id.common_actionbar);
        header.init(HeaderLayout.TitleType.TITLE_DOUBLE_TXTBUTTON);
        header.setTitleAndLeftTextButton(title, R.string.head_layout_left_return_icon, IconFont.getTypeface(),
                new HeaderLayout.OnLeftIconClickListener() {
                    @Override
                    public void onLeftIconClick() {
                        getActivity().finish();
                    }
                });
        header.setTitleAndRightTextButton(title, rightId, typeface, listener);
    }

    /**
     * Picks the header variant by host, adding a back button inside MessageActivity. Both variants
     * use the all-read text as the right button, with no typeface, wired to headerListener.
     */
    private void initActionBar() {
        actionBarLayout = (LinearLayout) mRootView.findViewById(R.id.common_actionbar_fragment_message);
        if (getActivity() instanceof MessageActivity)
            setupActionBarWithBack(actionBarLayout, getString(R.string.msg_title_message), R.string.common_actionbar_right_all_read, null, headerListener);
        else
            setupActionBar(actionBarLayout, getString(R.string.msg_title_message), R.string.common_actionbar_right_all_read, null, headerListener);
        // Top padding equal to the status bar height keeps the header below the status bar.
        actionBarLayout.findViewById(R.id.v_status_bar).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        initRootView(mRootView);
    }
}
