/*
 * Wraps UserInfoService to read, update and clear a user's profile fields, attaching the stored
 * token from Constants to each request. Calls share one service built lazily by getUserInfoService
 * and kept in a static field; each method enqueues its call with the given callback and returns
 * it.
 */
package app.api;

import android.content.Context;

import api.response.DetailListResponse;

import java.util.HashMap;
import java.util.Map;

import app.common.ui.ApiClient;
import service.UserInfoService;
import network.NetworkTask;
import callback.ResponseCallback;
import config.Constants;

public class UserInfoApi
{
    public static UserInfoService userInfoService;

    /**
     * Built from ApiClient on first use; later Contexts are ignored.
     */
    public static UserInfoService getUserInfoService(Context context)
    {
        if ( UserInfoApi.userInfoService == null )
        {
            UserInfoApi.userInfoService = ApiClient.getInstance(context).create(UserInfoService.class);
        }
        return UserInfoApi.userInfoService;
    }

    public static NetworkTask.Callback<DetailListResponse> getUserInfo(Context context, int userId, ResponseCallback callback)
    {
        NetworkTask.Callback<DetailListResponse> call = UserInfoApi.getUserInfoService(context).getUserInfo(Constants.getToken(), userId);
        call.enqueue(callback);
        return call;
    }

    public static NetworkTask.Callback<Void> updateUserInfo(Context context, int gender, String birthday, String nickname, ResponseCallback callback)
    {
        // All three keys are always put, with no 9999 check on gender; a null birthday or nickname
        // becomes a null map value.
        Map params = new HashMap();
        params.put("gender", "" + gender);
        params.put("birth_date", birthday);
        params.put("nickname", nickname);
        NetworkTask.Callback<Void> call = UserInfoApi.getUserInfoService(context).updateUserInfo(Constants.getToken(), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * The partial form: gender 9999 and a null birthday or nickname are left out, and the user id
     * goes in the call rather than the map.
     */
    public static NetworkTask.Callback<Void> updateUserProfile(Context context, long userId, int gender, String birthday, String nickname, ResponseCallback callback)
    {
        Map params = new HashMap();
        // 9999 leaves the gender unchanged
        if ( gender != 9999 )
        {
            params.put("gender", "" + gender);
        }
        if ( birthday != null )
        {
            params.put("birth_date", birthday);
        }
        if ( nickname != null )
        {
            params.put("nickname", nickname);
        }
        NetworkTask.Callback<Void> call = UserInfoApi.getUserInfoService(context).updateUserProfile(Constants.getToken(), userId, params);
        call.enqueue(callback);
        return call;
    }

    /**
     * Sends only the token and user id; no map is built.
     */
    public static NetworkTask.Callback<Void> clearUserInfo(Context context, long userId, ResponseCallback callback)
    {
        NetworkTask.Callback<Void> call = UserInfoApi.getUserInfoService(context).clearUserInfo(Constants.getToken(), userId);
        call.enqueue(callback);
        return call;
    }
}
