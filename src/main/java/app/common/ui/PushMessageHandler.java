/*
 * Handles incoming push payloads. Custom messages carry an action name in custom and command pairs
 * in extra; notification messages signal routed services so screens can react. Silent commands
 * clear caches, check for a hot patch, sign the user out or toggle debug mode, while prompt
 * commands show toasts on the main thread. Image and full cache clears that find no current
 * Activity are queued as JSON in AppPreferences, and runPendingClear later replays that queue and
 * then drops it. An unknown enum name makes valueOf throw, which ends the dispatch.
 */
package app.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import stack.ActivityStack;
import app.enums.CacheType;
import app.enums.DebugAction;
import app.enums.NotificationAction;
import app.enums.PromptType;
import app.enums.PushActionType;
import app.enums.PushCommandType;
import app.enums.TinkerAction;
import app.enums.UserAction;
import com.google.gson.Gson;
import router.Router;
import app.util.ToastUtil;
import app.webbridge.CacheManager;
import bridge.BridgeParam;
import bridge.ModelAction;

import com.taobao.sophix.SophixManager;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.welvinor.module_base.utils.MyApplication;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 友盟推送事件处理
 *
 */
public class PushMessageHandler extends UmengMessageHandler {

    /**
     * msg.custom must name a PushActionType, each extras key a command and each value its
     * sub-action; otherwise valueOf throws and the remaining entries are skipped.
     */
    private void dispatchCustomActions(Context context, UMessage msg, Map<String, String> extras) {
        if (msg.custom == null || TextUtils.isEmpty(msg.custom)) {
            return;
        }
        // Collects only deferred clears, which are persisted after the switch.
        List<BridgeParam> params = new ArrayList<>();
        PushActionType action = PushActionType.valueOf(msg.custom);
        switch (action) {
            case silent:
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    PushCommandType command = PushCommandType.valueOf(entry.getKey());
                    switch (command) {
                        case clear:
                            // Without storage permission this clear entry is skipped and the loop
                            // moves on to the next extra.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                            // Read once per clear entry; only the img and all cases use it.
                            Activity activity = ActivityStack.getInstance().getCurrentActivity();
                            CacheType type = CacheType.valueOf(entry.getValue());
                            switch (type) {
                                case web:
                                    CacheManager.clearWebView(context);
                                    break;
                                case res:
                                    CacheManager.clearResourceDir();
                                    break;
                                case img:
                                    if (activity != null) {
                                        CacheManager.clearAllCache(activity);
                                    } else {
                                        // With no current Activity, the image clear is queued for
                                        // runPendingClear as a silent/clear/img triple.
                                        params.add(new BridgeParam(PushActionType.silent.name(), PushCommandType.clear.name(), CacheType.img.name()));
                                    }
                                    break;
                                case http:
                                    CacheManager.clearAppDatabase(context);
                                    break;
                                case update:
                                    CacheManager.clearUpdateDir();
                                    break;
                                case logger:
                                    CacheManager.clearLoggerDir();
                                    break;
                                case all:
                                    if (activity != null) {
                                        CacheManager.clearAll(activity);
                                    } else {
                                        params.add(new BridgeParam(PushActionType.silent.name(), PushCommandType.clear.name(), CacheType.all.name()));
                                    }
                                    break;
                            }
                            break;
                        case tinker:
                            TinkerAction tinkerAction = TinkerAction.valueOf(entry.getValue());
                            switch (tinkerAction) {
                                case check:
                                    // Asks the hot-patch manager to query for a newer patch and
                                    // load it.
                                    SophixManager.getInstance().queryAndLoadNewPatch();
                                    break;
                            }
                            break;
                        case user:
                            UserAction userAction = UserAction.valueOf(entry.getValue());
                            switch (userAction) {
                                case logout:
                                    // On the main looper, as the prompt case: the sign-out
                                    // removes the main screen's bubbles.
                                    new Handler(MyApplication.getInstance().getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SessionManager.getInstance().logout(context);
                                        }
                                    });
                                    break;
                            }
                            break;
                        case debug:
                            DebugAction debugAction = DebugAction.valueOf(entry.getValue());
                            switch (debugAction) {
                                case open:
                                    // Stored in preferences, so the debug flag survives restarts.
                                    AppPreferences.getInstance().setDebugMode(true);
                                    break;
                                case close:
                                    AppPreferences.getInstance().setDebugMode(false);
                                    break;
                            }
                            break;
                    }
                }
                break;
            case prompt:
                // Toasts are posted to the main looper because this handler may run on another
                // thread.
                Handler handler = new Handler(MyApplication.getInstance().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, String> entry : extras.entrySet()) {
                            PromptType prompt = PromptType.valueOf(entry.getKey());
                            switch (prompt) {
                                case content:
                                    ToastUtil.makeText(context, entry.getValue(), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Merge step: new entries come first, then any queue already stored. For example, a stored
        // [img] plus a new [all] is saved as [all, img].
        if (params.size() > 0) {
            String customString = AppPreferences.getInstance().getPushCustomMessage();
            if (!customString.equals("null")) {
                params.addAll(BridgeParam.parseList(customString));
            }
            String params_string = new Gson().toJson(params);
            AppPreferences.getInstance().setPushCustomMessage(params_string);
            params.clear();
        }
    }

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        // A click is tracked only when dispatch finishes. Any exception instead reports the
        // message as dismissed, and failures in that report are ignored.
        try {
            dispatchCustomActions(context, msg, msg.extra);
            UTrack.getInstance(MyApplication.getInstance().getApplicationContext()).trackMsgClick(msg);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                UTrack.getInstance(MyApplication.getInstance().getApplicationContext()).trackMsgDismissed(msg);
            } catch (Exception ex) {
                //Nothing to do
            }
        }
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        // The base handler runs first so its default notification handling still happens.
        super.dealWithNotificationMessage(context, msg);
        // Separate try blocks keep a failure here from skipping the course-demo check below.
        try {
            if (msg.display_type.equals("notification")) {
                HandlerMessageService messageService = (HandlerMessageService) Router.getInstance().build("/msg/fragment/service").navigation();
                if (messageService != null) {
                    // Code 1 is sent to the message list service for every notification-type push.
                    messageService.sendMessage(1);
                }
            }
        } catch (Exception e) {
            //Nothing to do
        }
        try {
            if (msg.display_type.equals("notification") && !TextUtils.isEmpty(msg.custom)) {
                ModelAction action = ModelAction.parse(msg.custom);
                switch (NotificationAction.valueOf(action.getAction())) {
                    case showCourseDemo:
                        HandlerMessageService lessonService = (HandlerMessageService) Router.getInstance().build("/main/activity/service").navigation(context);
                        if (lessonService != null) {
                            // Code 2 goes to the main activity service only for the showCourseDemo
                            // action.
                            lessonService.sendMessage(2);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行尚未完成的推送清理任务
     *
     */
    public static void runPendingClear(final Activity activity) {
        // Does nothing when no queue is stored; otherwise the clears run on a new background
        // thread.
        final String customString = AppPreferences.getInstance().getPushCustomMessage();
        if (!customString.equals("null")) {
            //新启动线程
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<BridgeParam> params = BridgeParam.parseList(customString);
                    for (BridgeParam param : params) {
                        // Only silent/clear entries are replayed; any others are dropped along
                        // with the queue.
                        if (!param.getType().equals(PushActionType.silent.name()) || !param.getKey().equals(PushCommandType.clear.name())) {
                            continue;
                        }
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Missing storage permission stops the replay, and the queue is still
                            // removed below.
                            break;
                        }
                        switch (CacheType.valueOf(param.getValue())) {
                            case img:
                                CacheManager.clearAllCache(activity);
                                break;
                            case all:
                                CacheManager.clearAll(activity);
                                break;
                        }
                    }
                    // A null value removes the key, so the next read yields "null" and the queue
                    // counts as empty.
                    AppPreferences.getInstance().setPushCustomMessage(null);
                }
            });
            thread.start();
        }
    }

}
