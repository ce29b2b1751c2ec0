/*
 * Answers prompt calls from web pages. The prompt text is parsed into a bridge message whose type
 * and function pick a case, and each handled case completes the JsPromptResult so the page's
 * prompt returns. A page can ask for the access token, ask whether a given package is installed,
 * or forward status arguments to the status screen's service. Types and functions without a case
 * here leave the result unanswered.
 */
package app.webbridge;

import android.content.Context;
import android.os.Message;
import android.webkit.JsPromptResult;

import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;

import app.common.ui.DeviceUtils;
import app.common.ui.SessionManager;

import bridge.BridgeMessage;

import jsbridge.BridgeAction;
import jsbridge.BridgeType;

import router.Router;

public class JsBridgeHandler {
    /**
     * Throws on construction, so the class is only used through its static method.
     */
    public JsBridgeHandler() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void handleJsPrompt(Context context, String message, JsPromptResult result) throws NullPointerException {
        BridgeMessage bridgeMessage = BridgeMessage.parse(message);
        BridgeType type = BridgeType.fromName(bridgeMessage.getType());
        switch (type) {
            case JSbridge: {
                BridgeAction action = BridgeAction.fromName(bridgeMessage.getFunction());
                switch (action) {
                    case getAccessToken:
                        // A logged-in user gets the token. Otherwise a user-info fetch is started
                        // through the router, and the page gets null straight away without waiting
                        // for it.
                        if (SessionManager.getInstance().isLoggedInWithUser()) {
                            result.confirm(SessionManager.getInstance().getAccessToken());
                        } else {
                            UserInfoService service = (UserInfoService) Router.getInstance().build("/user/info/service").navigation(context);
                            if (service != null)
                                service.getUserInfoWithFlags(context, false, true);
                            result.confirm(null);
                        }
                        break;
                    case isInstallEzcast:
                        // Answers with the text true or false from the install check.
                        result.confirm(String.valueOf(DeviceUtils.isPackageInstalled(context, "com.actionsmicro.ezcast")));
                        break;
                    case showStatus:
                        try {
                            Message handlerMsg = Message.obtain();
                            // A message with what set to 2 and the raw args as obj goes to the
                            // status detail service; the page gets null whether or not sending
                            // succeeded.
                            handlerMsg.what = 2;
                            handlerMsg.obj = bridgeMessage.getArgs();
                            HandlerMessageService service = (HandlerMessageService) Router.getInstance().build("/status/detail/web/activity/service").navigation(context);
                            if(service != null)
                                service.sendMessage(handlerMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.confirm(null);
                        break;
                }
                break;
            }
        }
    }
}
