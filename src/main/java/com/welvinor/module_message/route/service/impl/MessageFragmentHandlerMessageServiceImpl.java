/*
 * Lets other modules post Android Messages to the message fragment: dispatchMessage queues each
 * message, with its delay, on the live MessageFragment instance's handler, and returns false when
 * there is no instance.
 */
package com.welvinor.module_message.route.service.impl;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welvinor.module_common.route.service.interfaces.impl.HandlerMessageServiceImpl;

import app.message.MessageFragment;

/**
 * 消息实现
 */
@Route(path = "/msg/fragment/service")
public class MessageFragmentHandlerMessageServiceImpl extends HandlerMessageServiceImpl {
	@Override
	public FragmentActivity getFragmentActivity() {
		return null;
	}

	@Override
	public Fragment getFragment() {
		return MessageFragment.instance;
	}

	@Override
	public boolean dispatchMessage(Message msg, long delayMillis) {
		if(getFragment() != null){
			// The result is the handler's own sendMessageDelayed answer, true when the message was
			// queued.
			return ((MessageFragment)getFragment()).handler.sendMessageDelayed(msg, delayMillis);
		}
		return false;
	}
}
