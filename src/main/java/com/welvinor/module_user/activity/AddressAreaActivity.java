/*
 * One screen serves three levels of an address picker, chosen by the routed extras. With no pCode
 * it lists top-level areas, with pCode but no cCode the cities of pCode, and with both the
 * districts of cCode. Tapping an item reopens the same route with the picked id and name added, or
 * at the third level opens the address save screen. loadAreas sends the matching request, and the
 * callback refills the shared areaList and adapter while the empty view shows loading or the empty
 * state, or hides. The static mInstance points at this activity between onCreate and onDestroy.
 */
package com.welvinor.module_user.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.view.ListView2EmptyView;
import com.welvinor.module_user.R;

import adapter.AreaAdapter;

import http.ApiResponse;

import api.response.ItemListResponse;

import app.api.AddressApi;

import callback.ResponseCallback;

import app.model.IdNameItem;

import router.Router;

import app.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

@Route(name = "地区选择", path = "/user/address/area/activity")
public class AddressAreaActivity extends BaseBackSwipeActivity {

    /**
     * A value of 0L marks a level as not yet chosen. pCode and cCode together decide which list is
     * loaded and where a tap leads.
     */
    @Autowired(name = "pCode")
    public long pCode;

    @Autowired(name = "cCode")
    public long cCode;

    @Autowired(name = "pStr")
    public String pStr;

    @Autowired(name = "cStr")
    public String cStr;

    public RecyclerView recyclerView;
    public AreaAdapter adapter;

    public List<IdNameItem> areaList = new ArrayList<>();

    public ListView2EmptyView emptyView;


    public static AddressAreaActivity mInstance;

    @NonNull
    private ResponseCallback<ItemListResponse> createAreaListCallback() {
        return new ResponseCallback<ItemListResponse>(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                // This is posted to the UI thread. If the list is still empty when it runs, the
                // empty state is shown; otherwise the placeholder is hidden.
                AddressAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (areaList.size() == 0) {
                            emptyView.showEmpty();
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                // Loading is shown only when nothing is listed yet, so a refresh keeps the current
                // items visible.
                if (areaList.size() == 0) {
                    emptyView.showLoading();
                }
            }

            @Override
            public void onSuccess(int code, final ApiResponse<ItemListResponse> response) {
                super.onSuccess(code, response);
                AddressAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ItemListResponse itemListResponse = response.getBody();
                            // Null data still clears the list, so entries from an earlier load are
                            // not left on screen.
                            if (itemListResponse.getData() != null) {
                                areaList.clear();
                                List<IdNameItem> data = itemListResponse.getData();
                                areaList.addAll(data);
                                adapter.setAreas(areaList);
                            } else {
                                areaList.clear();
                                //已经清空了缓存中的数据
                                adapter.setAreas(areaList);
                            }
                        } catch (Exception e) {
                            // A failure here, such as a null body, is only printed, and the list
                            // keeps whatever it held.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.rv_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(AddressAreaActivity.this));
        emptyView = (ListView2EmptyView) findViewById(R.id.ev_empty);


        adapter = new AreaAdapter(AddressAreaActivity.this,areaList);
        recyclerView.setAdapter(adapter);
        emptyView = (ListView2EmptyView) findViewById(R.id.ev_empty);

        adapter.setItemClickListener(new AreaAdapter.AreaItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // At the first level, a tap picks a province, so this screen opens again with that
                // id as the next pCode and loads its cities.
                if (pCode==0L){
                    Router.getInstance().build("/user/address/area/activity").withLong("pCode", areaList.get(position).getId()).withString("pStr",areaList.get(position).getName())
                            .navigation(AddressAreaActivity.this);
                }else if (cCode==0L){
                    Router.getInstance().build("/user/address/area/activity")
                            .withLong("pCode", pCode).withString("pStr",pStr)
                            .withLong("cCode", areaList.get(position).getId()).withString("cStr",areaList.get(position).getName())
                            .navigation(AddressAreaActivity.this);

                }else {
                    // At the third level, a tap picks a district. The save screen receives the
                    // province and city names plus the district's code and name.
                    Router.getInstance().build("/user/my/address/save/activity")
                            .withString("pStr",pStr).withString("cStr",cStr)
                            .withLong("dCode", areaList.get(position).getId()).withString("dStr",areaList.get(position).getName())
                            .navigation(AddressAreaActivity.this);

                }
            }
        });
    }

    private void loadAreas(){
        if (pCode==0L){
            //加载一级列表
            AddressApi.iGetAddressList(AddressAreaActivity.this,createAreaListCallback());
        }else if (cCode==0L){
            //加载二级列表
            AddressApi.iGetCities(AddressAreaActivity.this,pCode,createAreaListCallback());
        }else {
            //加载三级列表
            AddressApi.iGetDistricts(AddressAreaActivity.this,cCode,createAreaListCallback());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // If the extras bundle is null, the reads throw and the exception is swallowed, leaving
        // the fields as they were.
        try {
            pCode = bundle.getLong("pCode",0L);
            pStr = bundle.getString("pStr");
        } catch (Exception e) {
        }
        try {
            cCode = bundle.getLong("cCode",0L);
            cStr = bundle.getString("cStr");
        } catch (Exception e) {
        }
        mInstance = this;

        setContentView(R.layout.user_activity_address_area);
        String title = getString(R.string.user_title_address_area_select);
        // At the second level the title is the province name. At the third it is the province and
        // city joined by a space, for example "A B".
        if (pCode!=0L){
            if (cCode==0L){
                title = pStr;
            }else {
                title = pStr + " " + cStr;
            }
        }
        initTopBarForLeftIcon(title, 0);
        StatusBarUtils.tintStatusBar(this);

        this.setActionBarDoubleClickReturnTop();
        initViews();
        loadAreas();
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference stops a destroyed activity from staying reachable through
        // mInstance.
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This page-end call pairs with onPageStart in onResume, so the analytics measure each
        // visible period of the screen.
        MobclickAgent.onPageEnd(AddressAreaActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AddressAreaActivity.class.getSimpleName());
        MobclickAgent.onResume(this);

    }
}
