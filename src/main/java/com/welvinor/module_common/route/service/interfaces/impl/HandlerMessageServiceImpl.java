/*
 * Base for HandlerMessageService providers. All four send methods funnel into the abstract
 * dispatchMessage, with a delay of 0 for the immediate ones, so a subclass decides only how a
 * message is delivered and what the boolean result means.
 */
package com.welvinor.module_common.route.service.interfaces.impl;

import android.content.Context;
import android.os.Message;

import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;

public abstract class HandlerMessageServiceImpl implements HandlerMessageService {

    public abstract boolean dispatchMessage(Message msg, long delayMillis);

    @Override
    public void init(Context context){

    }

    @Override
    public boolean sendMessage(int msgWhat){
        // The int variants take a pooled Message with only what set; arg1, arg2 and obj stay
        // empty.
        Message message = Message.obtain();
        message.what = msgWhat;
        return dispatchMessage(message, 0);
    }

    @Override
    public boolean sendMessage(Message msg){
        return dispatchMessage(msg, 0);
    }

    @Override
    public boolean sendMessageDelayed(int msgWhat, long delayMillis){
        Message message = Message.obtain();
        message.what = msgWhat;
        return dispatchMessage(message, delayMillis);
    }

    @Override
    public boolean sendMessageDelayed(Message msg, long delayMillis){
        return dispatchMessage(msg, delayMillis);
    }
}
