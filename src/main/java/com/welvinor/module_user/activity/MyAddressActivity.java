/*
 * Shows the user's saved delivery addresses in a paged RecyclerView. When opened with
 * isClickReturn, it returns the tapped address to the caller as an activity result. Every page-1
 * reload goes through the handler's message 1, which onCreate, pull-to-refresh, login events and a
 * RESULT_OK from the save screen (request code 1) all send. loadPageOf fetches one page, and the
 * refresh layout's onComplete asks for the page after the one in the last stored response. The
 * shared addresses list is handed to the adapter, cleared on page 1 and on logout, and the empty
 * view is updated after each load finishes.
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

import app.api.AddressApi;
import app.common.ui.LoadMoreScrollListener;
import app.model.Address;
import app.types.LoginAction;
import app.util.ClickUtils;
import app.util.NetworkUtils;
import app.util.StatusBarUtils;

import adapter.AddressAdapter;

import api.response.AddressListResponse;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_user.R;

import com.alibaba.android.arouter.launcher.ARouter;

import app.listener.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

import http.ApiResponse;

import network.NetworkTask;

import callback.ResponseCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/user/my/address/activity", name = "我的收货地址")
public class MyAddressActivity extends BaseBackSwipeActivity {

    public RecyclerView recyclerView;
    public AddressAdapter adapter;
    public ListView2EmptyView emptyView;
    public RefreshLayout refreshLayout;

    /**
     * Collects the loaded pages in order: page 1 clears it first and later pages append. The same
     * list goes to the adapter and is indexed by position in the selection listener.
     */
    public List<Address> addresses = new ArrayList<>();
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to this activity only while the
     * activity exists.
     */
    public static MyAddressActivity mInstance;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 reloads the first page
            if (msg.what == 1)
                loadPageOf(1);
            super.handleMessage(msg);
        }
    };

    /**
     * When true, onCreate installs an item listener that returns the tapped address and finishes;
     * onCreate reads it from the extras with a default of false.
     */
    @Autowired(name = "isClickReturn", desc = "是否是选择模式")
    public boolean isClickReturn;
    /**
     * Holds the raw callback name from the extras, which onCreate then rewrites into a template;
     * for example "onPick" becomes "javascript:onPick(%s)". The template is returned unchanged
     * next to the selected address.
     */
    @Autowired(name = "jsCallback", desc = "js回调")
    public String jsCallback;


    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on the main thread. Logout empties the list and shows the empty state immediately,
     * login schedules a fresh page-1 load, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction action) {

        switch (action) {
            case LOGOUT:
                clearAddresses();
                break;
            case LOGIN:
                handler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the save screen opened from the header's add button, so only a save or
        // delete reported there with RESULT_OK reloads from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            handler.sendEmptyMessage(1);
        }
    }

    private void clearAddresses() {
        // Any exception from clearing the list or updating the adapter is ignored, and
        // updateEmptyView still runs afterwards.
        try {
            addresses.clear();
            adapter.setAddresses(addresses);
        } catch (Exception ex) {

        }

        updateEmptyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If getExtras returns null, the catch leaves isClickReturn and jsCallback as they were
        // and skips the template rewrite.
        Bundle extras = getIntent().getExtras();
        try {
            isClickReturn = extras.getBoolean("isClickReturn", false);
            jsCallback = extras.getString("jsCallback", null);
            // Turn the callback name into a JavaScript call template
            if (jsCallback != null) {
                jsCallback = "javascript:" + jsCallback + "(%s)";
            }
        } catch (Exception ex) {

        }

        mInstance = this;

        setContentView(R.layout.user_activity_my_address);

        // The right header button opens the save screen with request code 1, which
        // onActivityResult matches; isFastClick drops rapid repeated taps.
        initTopBarForBothTxt(getString(R.string.user_title_my_address), R.string.common_actionbar_right_add, null, new HeaderLayout.OnRightIconClickListener() {
            @Override
            public void onRightIconClick() {
                if (ClickUtils.isFastClick())
                    return;
                ARouter.getInstance().build("/user/my/address/save/activity").navigation(MyAddressActivity.this, 1);
            }
        });

        StatusBarUtils.tintStatusBar(this);

        setActionBarDoubleClickReturnTop();

        // Must run before the first load, because loadPageOf's callbacks use recyclerView,
        // refreshLayout, emptyView and the adapter.
        initViews();

        handler.sendEmptyMessage(1);

        // In selection mode a tap puts the address at that position and the JavaScript template
        // into the result bundle under two keys, sets RESULT_OK and closes the screen.
        if (isClickReturn) {
            adapter.setItemClickListener(new AddressAdapter.AddressItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Address address = addresses.get(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("activity_result_entity_UserAddress", address);
                    bundle.putSerializable("activity_result_string_callback", jsCallback);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart and onResume calls in onResume so analytics measures time
        // spent on this page.
        MobclickAgent.onPageEnd(MyAddressActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyAddressActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter(this, addresses);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(true, true));

        emptyView = (ListView2EmptyView) findViewById(R.id.ev_empty);

        refreshLayout = (RefreshLayout) findViewById(R.id.srl_view);

        // onStart (pull-to-refresh) reloads page 1 through the handler. onComplete loads the next
        // page.
        refreshLayout.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart(@NonNull RefreshLayout layout) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(@NonNull RefreshLayout layout) {
                // If the tag is missing or not an Integer, the cast throws, the exception is
                // ignored, and the normal next-page load runs.
                try {
                    // A 504 tag marks a failed load; it is cleared once the network is back
                    int res = (int) recyclerView.getTag();
                    if (res == 504) {
                        if (NetworkUtils.isNetworkAvailable())
                            recyclerView.setTag(null);

                        // Ends the load-more spinner without fetching, so a page that failed with
                        // 504 is tried again only on a later onComplete once the tag has been
                        // cleared.
                        layout.finishLoadMore(0);
                        return;
                    }
                } catch (Exception ex) {

                }

                // response holds the last successful body, and the next page is its current page
                // plus one, so after page 2 this loads page 3. With no response yet, it signals no
                // more data and stops loading.
                if (response != null) {
                    int page = response.getMeta().getPagination().getCurrentPage() + 1;
                    loadPageOf(page);
                } else {
                    layout.setNoMoreData();
                    layout.finishLoadMore(0);
                }
            }
        });
    }

    private void updateEmptyView() {

        // emptyView.showEmpty() runs for an empty list; otherwise the view is hidden.
        if (addresses.size() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadPageOf(int i) {

        // Final copy of the page number, so the anonymous callbacks can tell whether this response
        // is page 1.
        final int page = i;

        // AddressApi fetches page i; onFinish and onSuccess post their view changes through
        // runOnUiThread.
        request = AddressApi.iAddressListApis(MyAddressActivity.this, i, new ResponseCallback<AddressListResponse>(MyAddressActivity.this) {

            @Override
            public void onStart() {
                super.onStart();

                // The loading state appears only when nothing is listed yet, so refreshes and
                // paging keep the current rows on screen.
                if (addresses.size() == 0)
                    emptyView.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Both the refresh and the load-more indicators are closed whichever one
                        // started the request, then the empty view reflects the list after this
                        // response.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(0);

                        updateEmptyView();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Object errorText) {
                super.onFailure(statusCode, errorText);

                // Only a 504 is recorded, as the recyclerView tag that onComplete checks; other
                // failures leave the tag unchanged.
                if (statusCode == 504) {
                    recyclerView.setTag(statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, final ApiResponse<AddressListResponse> response) {
                super.onSuccess(statusCode, response);

                MyAddressActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // This is the only place response is assigned, so onComplete computes
                            // the next page from the latest success.
                            MyAddressActivity.this.response = response.getBody();

                            if (MyAddressActivity.this.response.getData() != null) {
                                // A first page replaces the list and resets no-more-data, so a
                                // pull-to-refresh after reaching the end can page again.
                                if (page == 1) {
                                    addresses.clear();
                                    refreshLayout.resetNoMoreData();
                                    refreshLayout.closeHeader();
                                }

                                // An empty page calls refreshLayout.setNoMoreData(), the same call
                                // made when data is null.
                                if (MyAddressActivity.this.response.getData().size() == 0) {
                                    refreshLayout.setNoMoreData();
                                }

                                List<Address> addressList = MyAddressActivity.this.response.getData();

                                addresses.addAll(addressList);
                                adapter.setAddresses(addresses);

                            } else {
                                refreshLayout.setNoMoreData();
                            }
                        } catch (Exception ex) {
                            // Any exception is printed, and the list stays as far as it had been
                            // updated.
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Last successful list body, or null before the first success; its pagination drives load-more
     * in onComplete.
     */
    public AddressListResponse response;
    public NetworkTask.Call<AddressListResponse> request;
}
