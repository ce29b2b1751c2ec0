/*
 * Routed user-info service that answers every request by delegating to AccountApi.performLogin and
 * returning its callback. Each overload only fills in defaults for the arguments it lacks and then
 * calls getUserInfoWithFlagsAndCallback. The defaults are listData false, requestRefresh false and
 * update type UPDATE_INFO. That last method is the single place where the call is made.
 */
package com.welvinor.module_user.route.service.impl;

import android.content.Context;

import app.api.AccountApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;

import network.NetworkTask;

import api.response.SkuResponse;

import app.types.ProfileUpdateType;

@Route(path = "/user/info/service", name = "用户信息服务")
public class UserInfoServiceImpl implements UserInfoService {

    /**
     * Nothing to set up; the other methods need no prior state, so calling this can be skipped or
     * repeated.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public NetworkTask.Callback<SkuResponse> getUserInfo(Context context) {
        return getUserInfoWithFlagsAndCallback(context, false, false, ProfileUpdateType.UPDATE_INFO);
    }

    @Override
    public NetworkTask.Callback<SkuResponse> refreshUserInfo(Context context, boolean requestRefresh) {
        return getUserInfoWithFlagsAndCallback(context, false, requestRefresh, ProfileUpdateType.UPDATE_INFO);
    }

    @Override
    public NetworkTask.Callback<SkuResponse> getUserInfoWithCallback(Context context, ProfileUpdateType updateType) {
        return getUserInfoWithFlagsAndCallback(context, false, false, updateType);
    }

    @Override
    public NetworkTask.Callback<SkuResponse> getUserInfoWithFlags(Context context, boolean listData, boolean requestRefresh) {
        return getUserInfoWithFlagsAndCallback(context, listData, requestRefresh, ProfileUpdateType.UPDATE_INFO);
    }

    @Override
    public NetworkTask.Callback<SkuResponse> getUserInfoWithFlagsAndCallback(Context context, boolean listData, boolean requestRefresh, ProfileUpdateType updateType) {
        return AccountApi.performLogin(context, listData, requestRefresh, updateType);
    }
}
