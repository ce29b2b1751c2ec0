/*
 * Provider contract for showing a payment method dialog for one order; JsTools uses it for the
 * orderPay bridge action.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PaymentMethodDialogFragmentService extends IProvider {

    public void showPaymentMethodDialog(Activity activity, FragmentManager fragmentManager, String tag, long orderId);
}
