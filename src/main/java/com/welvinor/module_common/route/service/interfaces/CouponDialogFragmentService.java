/*
 * Provider contract for showing a coupon dialog for the given item IDs; JsTools calls it and gets
 * the picked coupon ID through DialogCallback.onSelected.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.arouter.facade.template.IProvider;

import app.plugin.DialogCallback;

public interface CouponDialogFragmentService extends IProvider {
    public void showCouponDialog(Activity activity, FragmentManager fragmentManager, String tag, String itemIds, DialogCallback callback);
}
