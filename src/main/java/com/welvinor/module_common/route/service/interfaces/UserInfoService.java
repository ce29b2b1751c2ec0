/*
 * Provider contract for loading user info. Each variant returns a network callback typed to
 * SkuResponse; they differ in whether the server is synced, whether loading or error prompts are
 * shown, and whether a ProfileUpdateType is passed. SignInInterceptor uses getUserInfoWithFlags
 * with sync and error prompt both true.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.content.Context;

import api.response.SkuResponse;

import com.alibaba.android.arouter.facade.template.IProvider;

import app.types.ProfileUpdateType;

import network.NetworkTask;

public interface UserInfoService extends IProvider {
    public NetworkTask.Callback<SkuResponse> getUserInfo(Context activity);
    public NetworkTask.Callback<SkuResponse> refreshUserInfo(Context activity, boolean showLoading);
    public NetworkTask.Callback<SkuResponse> getUserInfoWithCallback(Context activity, ProfileUpdateType callback);
    public NetworkTask.Callback<SkuResponse> getUserInfoWithFlags(Context activity, boolean syncServer, boolean showErrorPrompt);
    public NetworkTask.Callback<SkuResponse> getUserInfoWithFlagsAndCallback(Context activity, boolean syncServer, boolean showErrorPrompt, ProfileUpdateType callback);
}
