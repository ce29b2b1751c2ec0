/*
 * Lets other modules post messages to the live ShopFragment through the router. Delivery goes
 * through the fragment's handler and relies on the static ShopFragment.instance, which getFragment
 * returns as is.
 */
package com.welvinor.module_shop.route.service.impl;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;

import shop.coupon.ShopFragment;

@Route(path = "/shop/fragment/service")
public class ShopFragmentHandlerMessageServiceImpl extends HandlerMessageServiceImpl {

    @Override
    public boolean dispatchMessage(Message msg, long delay) {
        // False means either that no fragment instance exists or that its handler refused the
        // message.
        if (getFragment() != null) {
            return ((ShopFragment) getFragment()).handler.sendMessageDelayed(msg, delay);
        }
        return false;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return ShopFragment.instance;
    }
}
