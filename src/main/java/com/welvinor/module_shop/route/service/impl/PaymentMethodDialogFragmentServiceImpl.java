/*
 * Routes the payment method dialog service to PaymentMethodDialog. Showing is handed to its static
 * showPaymentDialog, and messages go to the uiHandler of the instance held in
 * PaymentMethodDialog.instance. All message delivery depends on that static field being set, and
 * no activity is ever returned.
 */
package com.welvinor.module_shop.route.service.impl;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.PaymentMethodDialogFragmentService;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;

import app.shop.coupon.PaymentMethodDialog;

@Route(name = "付款方式服务", path = "/shop/payment/method/dialog/fragment/service")
public class PaymentMethodDialogFragmentServiceImpl extends HandlerMessageServiceImpl implements PaymentMethodDialogFragmentService {

    @Override
    public boolean dispatchMessage(Message msg, long delay) {
        // Returns false without sending while no dialog instance exists; otherwise it returns
        // sendMessageDelayed's result for the dialog's uiHandler.
        if (getFragment() != null) {
            return ((PaymentMethodDialog) getFragment()).uiHandler.sendMessageDelayed(msg, delay);
        }
        return false;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return PaymentMethodDialog.instance;
    }

    @Override
    public void showPaymentMethodDialog(Activity activity, FragmentManager fragmentManager, String s, long l) {
        PaymentMethodDialog.showPaymentDialog(activity, fragmentManager, s, l);
    }

}
