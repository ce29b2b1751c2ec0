/*
 * Provider contract for posting Message objects by what-code or as built messages, now or after a
 * delay, and for reaching the Fragment and FragmentActivity behind it.
 */
package com.welvinor.module_common.route.service.interfaces;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface HandlerMessageService extends IProvider {

    public boolean sendMessage(int msgWhat);

    public boolean sendMessageDelayed(int msgWhat, long delayMillis);

    public boolean sendMessage(Message msg);

    public boolean sendMessageDelayed(Message msg, long delayMillis);

    public Fragment getFragment();

    public FragmentActivity getFragmentActivity();
}
