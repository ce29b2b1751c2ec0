/*
 * Routes the coupon dialog service to CouponDialog: showing the dialog is handed to its static
 * showCoupon, and messages are posted to the handler5 of whatever CouponDialog.instance currently
 * holds. getFragment is the one lookup of that static instance, so message delivery works only
 * while a dialog instance exists. No activity is exposed, and init does nothing.
 */
package com.welvinor.module_shop.route.service.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.CouponDialogFragmentService;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;

import app.plugin.DialogCallback;
import app.shop.coupon.CouponDialog;

@Route(path = "/shop/coupon/dialog/fragment/service")
public class CouponDialogFragmentServiceImpl extends HandlerMessageServiceImpl implements CouponDialogFragmentService {

    @Override
    public void showCouponDialog(Activity activity, FragmentManager fragmentManager, String tag, String itemIds,
                                 DialogCallback callback) {
        CouponDialog.showCoupon(activity, fragmentManager, tag, itemIds, callback);
    }

    @Override
    public boolean dispatchMessage(Message msg, long delay) {
        // With no live dialog the message is dropped and false is returned. Otherwise the result
        // is that of Handler.sendMessageDelayed, which is also false when the handler's looper is
        // quitting.
        if (getFragment() != null) {
            return ((CouponDialog) getFragment()).handler5.sendMessageDelayed(msg, delay);
        }
        return false;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return CouponDialog.instance;
    }

    @Override
    public void init(Context context) {

    }

}
