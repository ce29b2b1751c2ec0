/*
 * Reacts to taps on push notifications. Custom actions can open the web screen, and activity
 * targets are started with the message extras copied into the intent. Before starting a target
 * activity it asks a routed service which screen is in front; when the target differs and the
 * activity stack has no bottom activity, the intent is tagged with a marker extra. The two static
 * helpers apply that same marker to an Intent or to a router Postcard.
 */
package app.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import stack.ActivityStack;
import app.enums.NotificationAction;
import router.Router;
import bridge.ModelAction;

import com.alibaba.android.arouter.facade.Postcard;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;

import java.util.Map;

/**
 * 友盟推送点击事件处理
 *
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    /**
     * Copies every extra with a non-null key, keeping null values. Returns the intent untouched
     * when the intent, the message or its extras are null.
     */
    private Intent attachExtras(Intent intent, UMessage msg) {
        if (intent == null || msg == null) {
            return intent;
        }
        Map<String, String> extras = msg.extra;
        if (extras == null) {
            return intent;
        }
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null) {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        try {
            // Only the "notification" display type is handled. custom is parsed into a
            // ModelAction; an action name not in NotificationAction makes valueOf throw, and the
            // catch swallows it.
            if (msg.display_type.equals("notification")) {
                ModelAction action = ModelAction.parse(msg.custom);
                switch (NotificationAction.valueOf(action.getAction())) {
                    case showWebView:
                        // NEW_TASK is needed because the context passed here need not be an
                        // Activity.
                        Router.getInstance().build("/common/web/activity")
                                .withString("url", action.getUrl()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .navigation(context);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        String activity = msg.activity;
        // Blank or whitespace-only activity names start nothing.
        if (activity != null && !TextUtils.isEmpty(activity.trim())) {
            Intent intent = new Intent();
            attachExtras(intent, msg);
            intent.setClassName(context, msg.activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HandlerMessageService activityService = (HandlerMessageService) Router.getInstance().build("/main/activity/service").navigation(context);
            if (activityService != null) {
                // lastActivity stays null when no fragment activity is current, so any target then
                // counts as different and gets the marker.
                String lastActivity = activityService.getFragmentActivity() == null ? null : activityService.getFragmentActivity().getClass().getName();
                if (!msg.activity.equals(lastActivity)) {
                    addFlagToIntent(intent);
                }
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        super.openUrl(context, msg);
    }

    /**
     * 根据情况选择是否将回退标记添加到路由器器中
     *
     * @param postcard
     */
    public static void addFlagToPostcard(Postcard postcard) {
        // The marker is applied only when ActivityStack has no bottom activity; the number is
        // passed on as is.
        if (ActivityStack.getInstance().getBottomActivity() == null) {
            postcard.withInt("flag_activity_bottom", 623212376);
        }
    }

    /**
     * 根据情况选择是否将回退标记添加到Intent中
     *
     * @param intent
     */
    public static void addFlagToIntent(Intent intent) {
        if (ActivityStack.getInstance().getBottomActivity() == null) {
            int flag = 623212376;
            // getExtras can return null on a fresh intent, so a new Bundle is used; putExtras
            // merges it back with the extras already set.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("flag_activity_bottom", flag);
            intent.putExtras(bundle);
        }
    }

}
