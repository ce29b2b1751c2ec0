/*
 * Listens for incoming SMS broadcasts while registered, pulls a four-digit code out of each
 * message and hands it to a CodeListener. The owner builds it with a context and listener, calls
 * register to start receiving, and calls unregister on the same context to stop. onReceive decodes
 * each PDU and passes the body to extractCode. Only codes from messages that also carry the app's
 * signature string are forwarded.
 */
package com.welvinor.module_user.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_user.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    // 接口回调传递验证码
    public CodeListener listener;

    /**
     * Number of digits extractCode looks for; the pattern is built from it, so changing it changes
     * which runs of digits count as a code.
     */
    public static final int CODE_LENGTH = 4;

    public Context context;

    public SMSBroadcastReceiver(Context context, CodeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * After onReceive this holds the extracted code if the last handled PDU gave one, otherwise
     * that PDU's sender and body joined by three spaces.
     */
    public String lastMessage;

    /**
     * 注册广播
     */
    public void register() {
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // The highest priority places this receiver ahead of lower-priority receivers of the
            // same action.
            intentFilter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * 取消广播
     */
    public void unregister() {
        // The platform throws if this receiver is not registered on this context, so call this
        // only after register.
        Context context = this.context;
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] objArr = (Object[]) intent.getExtras().get("pdus");
        // Each PDU is parsed and checked on its own, so the listener may be called more than once
        // per broadcast.
        for (Object object : objArr) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) object);
            String messageBody = message.getMessageBody();
            String address = message.getOriginatingAddress();
            lastMessage = address + "   " + messageBody;

            if (!TextUtils.isEmpty(address)) {
                String code = extractCode(messageBody);
                if (!TextUtils.isEmpty(code)) {
                    lastMessage = code;
                    CodeListener listener = this.listener;
                    if (listener != null) {
                        listener.setCodeValue(lastMessage);
                    }
                }
            }
        }
    }

    private String extractCode(String sms) {
        if (TextUtils.isEmpty(sms)) {
            return null;
        }

        // Matches exactly CODE_LENGTH digits with no digit on either side: in "code 1234." it
        // matches 1234, but in "123456" nothing matches.
        Pattern pattern = Pattern.compile("(?<!\\d)\\d{" + CODE_LENGTH + "}(?!\\d)");
        Matcher matcher = pattern.matcher(sms);
        if (matcher.find()) {
            String smsBroadcastReceiverSignature = MyApplication.getInstance().getApplicationContext()
                    .getString(R.string.user_sms_broadcast_receiver_signature);
            // The first match counts only when the body also contains the signature string
            // resource; otherwise the result is null.
            if (sms.contains(smsBroadcastReceiverSignature)) {
                return matcher.group();
            }
        }

        return null;
    }

    /**
     * 接口回调传递获取的验证码
     */
    public interface CodeListener {
        /**
         * @param code 验证码
         */
        void setCodeValue(String code);
    }
}
