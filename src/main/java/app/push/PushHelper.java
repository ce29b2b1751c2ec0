/*
 * Sends classroom events and record queries through a Retrofit-created PushService that is built
 * once and reused by every request method. Each request method skips work and returns null when
 * the room id is 0; otherwise it enqueues the call and returns it. For the room-enter action, the
 * report body is a JSON device profile collected from network, app version, OS, hardware, push,
 * preference, camera and microphone state, and screen metrics. Any other action, or a failure
 * while collecting, sends a null body.
 */
package app.push;

import android.content.Context;
import android.os.Build;

import com.umeng.message.PushAgent;

import callback.ResponseCallback;
import app.classroom.RoomStateHelper;
import app.common.ui.ApiClient;
import app.common.ui.AppPreferences;
import app.common.ui.DeviceUtils;
import config.Constants;
import app.data.model.UserResponse;
import app.device.DeviceInfo;
import app.model2.RoomAction;
import network.NetworkTask;
import app.util.ActivityUtils;
import app.util.NetworkUtils;
import app.util.ScreenUtils;
import app.util.VersionInfo;
import service.PushService;

import com.google.gson.Gson;

public class PushHelper {

    /**
     * Filled on first use by getService and shared by every request method afterwards. It is
     * public, so other code can replace or clear it.
     */
    public static PushService cachedService;

    /**
     * The service is built from the Retrofit instance for the first caller's context. Later
     * contexts reuse that same service.
     */
    public static PushService getService(Context context) {
        if (cachedService == null) {
            cachedService = ApiClient.getRetrofit(context).create(PushService.class);
        }
        return cachedService;
    }

    /**
     * Enqueues the report with a ResponseCallback bound to the context and returns the call. A
     * room id of 0 sends nothing and returns null.
     */
    public static NetworkTask.Callback<Void> reportEvent(Context context, long classRoomId, RoomAction action) {
        if (classRoomId == 0)
            return null;
        String jsonString = buildReportBody(context, action);
        // The token is read from Constants again for every report.
        NetworkTask.Callback<Void> call = getService(context).reportEvent(Constants.getToken(),
                classRoomId, action.getCode(), jsonString);
        call.enqueue(new ResponseCallback<>(context));
        return call;
    }

    /**
     * Follows the same flow as reportEvent but uses the service's reportEventSync endpoint. The
     * call still goes through enqueue, so this method returns without waiting for the response.
     */
    public static NetworkTask.Callback<Void> reportEventSync(Context context, long classRoomId, RoomAction action) {
        if (classRoomId == 0)
            return null;
        String jsonString = buildReportBody(context, action);
        NetworkTask.Callback<Void> call = getService(context).reportEventSync(Constants.getToken(),
                classRoomId, action.getCode(), jsonString);
        call.enqueue(new ResponseCallback<>(context));
        return call;
    }

    /**
     * Unlike the report methods, the caller supplies the callback that receives the UserResponse,
     * and no token is passed.
     */
    public static NetworkTask.Callback<UserResponse> queryRecord(Context context, long classRoomId, ResponseCallback callBack) {
        if (classRoomId == 0)
            return null;
        NetworkTask.Callback<UserResponse> call = getService(context).queryRecord(classRoomId);
        call.enqueue(callBack);
        return call;
    }

    // Only the room-enter action carries a device report; other actions send no body.
    public static String buildReportBody(Context context, RoomAction actionCode) {
        // A null action fails this comparison, so it also yields null.
        if (actionCode == RoomAction.ACTION_ROOM_ENTER) {
                // If anything inside throws, the stack trace is printed and null is returned, so
                // the event is still reported, only without a body.
                try {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setPlatform("Android");
                    NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
                    switch (networkType) {
                        case NETWORK_2G:
                            deviceInfo.setNetwork("2G");
                            break;
                        case NETWORK_3G:
                            deviceInfo.setNetwork("3G");
                            break;
                        case NETWORK_4G:
                            deviceInfo.setNetwork("4G");
                            break;
                        case NETWORK_WIFI:
                            deviceInfo.setNetwork("WiFi");
                            break;
                        case NETWORK_MOBILE:
                            deviceInfo.setNetwork("Mobile");
                            break;
                        case NETWORK_NONE:
                            deviceInfo.setNetwork("none");
                            break;
                        // Any other network type leaves the network field at whatever value
                        // DeviceInfo starts with.
                        default:
                            break;
                    }
                    deviceInfo.setNetworkOperator(NetworkUtils.getNetworkOperatorName());
                    // For example, version name 1.3.7 gives "1.3.7 tinker_id:" followed by the id
                    // from VersionInfo.
                    deviceInfo.setVersion(ActivityUtils.getVersionName(context) + " tinker_id:" + new VersionInfo().getTinkerId());
                    deviceInfo.setBuild(ActivityUtils.getVersionCode(context) + "");

                    String androidVersion = Build.VERSION.RELEASE;
                    boolean isPad = ActivityUtils.isPad(context);
                    // For example, a tablet on release 9 reports "Android Pad 9", and a phone
                    // reports "Android 9".
                    deviceInfo.setSystem(isPad ? "Android Pad " + androidVersion : "Android " + androidVersion);
                    deviceInfo.setDevice(Build.MODEL);
                    deviceInfo.setDeviceName(ActivityUtils.getDeviceName(context));
                    deviceInfo.setDeviceUniqueId(DeviceUtils.getDeviceUuid());
                    deviceInfo.setPushId(PushAgent.getInstance(context).getRegistrationId());
                    deviceInfo.setManufacturer(Build.MANUFACTURER);
                    // This is the util DeviceInfo, written out in full because the imported
                    // DeviceInfo is the report model. It supplies the ROM name and version joined
                    // by " / ".
                    deviceInfo.setRom(app.util.DeviceInfo.getInstance().getRomName() + " / " + app.util.DeviceInfo.getInstance().getRomVersion());
                    deviceInfo.setChannelOriginal(DeviceUtils.getChannelName());
                    deviceInfo.setChannelCurrent(ActivityUtils.getCurrentChannel());
                    deviceInfo.setPush(AppPreferences.getInstance().isPushEnabled());
                    deviceInfo.setLaunchOpenCount(AppPreferences.getInstance().getLaunchOpenCount());
                    deviceInfo.setIsCamera(RoomStateHelper.getInstance().isVideoOn());
                    deviceInfo.setIsMicrophone(RoomStateHelper.getInstance().isAudioOn());
                    // [0] width, [1] height, [2] density, [3] density dpi
                    Object[] dps = ScreenUtils.getScreenInfo(context);
                    // The casts expect width and height as Integer and density as Float. Any other
                    // type throws, and the catch below handles it.
                    deviceInfo.setScreenWidth((Integer) dps[0]);
                    deviceInfo.setScreenHeight((Integer) dps[1]);
                    deviceInfo.setScreenDensity((Float) dps[2]);
                    // The dpi is parsed from its string form, so any boxed number that prints as
                    // an integer works. Text such as "420.0" would throw and end in the catch.
                    int dpi = Integer.parseInt(dps[3] + "");
                    deviceInfo.setScreenDensityDpi(dpi);
                    // Each bucket includes its upper bound: 120–160 is mdpi, 161–240 hdpi, 241–320
                    // xhdpi, 321–480 xxhdpi and 481–640 xxxhdpi. For example, 420 becomes xxhdpi,
                    // while 100 or 700 becomes unknown.
                    if (dpi >= 120 && dpi <= 160) {
                        deviceInfo.setScreenDensityDpiValue("mdpi");
                    } else if (dpi > 160 && dpi <= 240) {
                        deviceInfo.setScreenDensityDpiValue("hdpi");
                    } else if (dpi > 240 && dpi <= 320) {
                        deviceInfo.setScreenDensityDpiValue("xhdpi");
                    } else if (dpi > 320 && dpi <= 480) {
                        deviceInfo.setScreenDensityDpiValue("xxhdpi");
                    } else if (dpi > 480 && dpi <= 640) {
                        deviceInfo.setScreenDensityDpiValue("xxxhdpi");
                    } else {
                        deviceInfo.setScreenDensityDpiValue("unknown");
                    }
                    // A new Gson turns the filled DeviceInfo into the JSON string sent as the
                    // report body.
                    return new Gson().toJson(deviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // Reached for every action other than room enter, and after a caught exception.
        return null;
    }
}
