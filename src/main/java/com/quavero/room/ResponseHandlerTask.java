/*
 * Parses the enter-room reply on the UI thread and applies it to the room. On result 0 it copies
 * the room properties, settles the user's peer id, role and room id, sets video and screen
 * configuration, and starts session tracking. It then builds the signalling server lists and
 * configures the room from the first main entry, optionally speed-testing all entries on a timer.
 * Other results are logged as failures. The handler ends by calling onComplete with the result
 * code, or with -1 when a JSONException escapes.
 */
package com.quavero.room;

import session.SessionTask;
import session.SessionTracker;

import android.text.TextUtils;

import com.quavero.room.bean.IPInfo;

import java.util.Timer;
import java.util.UUID;

import dispatch.TaskDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandlerTask implements Runnable {
    public final EnterRoomHttpEvents outer;
    public final String response;

    public ResponseHandlerTask(EnterRoomHttpEvents outer, String response){
        this.outer = outer;
        this.response = response;
    }
    @Override
    public void run() {
        try {
            final JSONObject object = new JSONObject(response);
            // getInt throws if result is missing or not numeric, which lands in the catch and
            // reports -1.
            final int result = object.getInt("result");
            if (result == 0) {
                JSONObject room_properties = null;
                if (object.has("room")) {
                    room_properties = object.getJSONObject("room");
                    outer.room._room_properties = room_properties;
                    outer.room._room_type = outer.room._room_properties.optInt("roomtype");
                    outer.room._myself.role = object.optInt("roomrole");
                    // Roles below 2 may draw, so roles 0 and 1 can draw and role 2 cannot.
                    outer.room._myself.canDraw = outer.room._myself.role < 2;
                    outer.room._myself.nickName = object.optString("nickname");
                    String thirdid = object.optString("thirdid");
                    // A third-party id other than empty or "0" becomes the peer id. Otherwise an
                    // existing peer id is kept, and only a missing one is replaced by a random
                    // UUID.
                    if (thirdid != null && !thirdid.isEmpty() && !thirdid.equals("0")){
                        outer.room._myself.peerId = thirdid;
                    }else if(outer.room._myself.peerId == null || outer.room._myself.peerId.isEmpty()){
                        outer.room._myself.peerId = UUID.randomUUID().toString();
                    }
                    // The reply is rewritten to carry the settled peer id before it is posted, so
                    // receivers of notification 1002 see the same id as _myself.
                    if (object.has("thirdid")){
                        object.put("thirdid", outer.room._myself.peerId);
                    }

                    if (YSRoomInterfaceImpl.ys_hasWhiteboard){
                        YSNotificationCenter.getInstance().postNotificationName(1002, object);
                    }
                    // When a record file path is set, the room gets a playback id: serial 123 and
                    // peer abc give 123_abc:playback.
                    if (YSRoomInterfaceImpl.recordfilepath != null && !YSRoomInterfaceImpl.recordfilepath.isEmpty()){
                        outer.room._room_id = room_properties.getString("serial") + "_" + outer.room._myself.peerId + ":playback";
                    }else{
                        outer.room._room_id = room_properties.getString("serial");
                    }
                    outer.room._video_codec = room_properties.optInt("vcodec");
                    // Explicit dimensions are used only when width and height are both non-zero.
                    // Otherwise the size is chosen from room type, role and videotype.
                    if (room_properties.optInt("videowidth") != 0 && room_properties.optInt("videoheight") != 0){
                        outer.room.dealWithVideoConfig(room_properties.optInt("videowidth"), room_properties.optInt("videoheight"), room_properties.optInt("videoframerate"));
                    }else{
                        outer.room.dealWithVideoConfig(outer.room._room_type, outer.room._myself.role, room_properties.optInt("videotype"), room_properties.optInt("videoframerate"));
                    }
                    outer.room.dealWithScreenConfig();
                    outer.room.audiobitrate = room_properties.optInt("audiobitrate");
                    // Session tracking starts only once the peer id and room id are final, because
                    // init receives both.
                    SessionTracker.init(YSRoomInterfaceImpl.ApplicationContext , outer.room._myself.peerId , outer.room._room_id , outer.room._host);
                    TaskDispatcher.register(new SessionTask[]{SessionTracker.getInstance()});
                    SessionTracker.getInstance().start();
                }
                // A configured test IP replaces all server discovery below: no server lists are
                // built and dealWithConfig is not called here.
                if (outer.room._test_ip != null) {
                    //使用本地域名连接
                    outer.room._config_room_uri = outer.room.getHttpOrHttps() + outer.room._test_ip + ":" + outer.room._test_port;
                } else {
                    String sighost = outer.host;
                    if(object.has("ClassDocServerAddr")){
                        outer.room.ClassDocServerAddr = object.optString("ClassDocServerAddr");
                    }
                    if(object.has("ipinfo")){
                        // ipinfo is itself a JSON string. A parse failure is only logged, and the
                        // location data and the ys_area and ys_carrier user properties are
                        // skipped.
                        String ipinfo = object.optString("ipinfo");
                        if (!TextUtils.isEmpty(ipinfo) && ipinfo != null) {
                            JSONObject jSONObject = null;
                            try {
                                jSONObject = new JSONObject(ipinfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jSONObject != null) {
                                if (outer.room.mIPInfo == null) {
                                    outer.room.mIPInfo = new IPInfo();
                                }
                                outer.room.mIPInfo.setCountry(jSONObject.optString("country"));
                                outer.room.mIPInfo.setRegion(jSONObject.optString("area"));
                                outer.room.mIPInfo.setCity(jSONObject.optString("city"));
                                outer.room.mIPInfo.setIsp(jSONObject.optString("perators"));
                                outer.room.mIPInfo.setPerators(jSONObject.optString("perators"));
                                outer.room.mIPInfo.setSelfIp(jSONObject.optString("selfip"));

                                //ys log
                                outer.room._myself.properties.put("ys_area", outer.room.mIPInfo.getYs_Area());
                                outer.room._myself.properties.put("ys_carrier", outer.room.mIPInfo.getPerators());
                            }
                        }
                    }
                    if (object.has("newcourseaddr")) {
                        JSONArray newcourseaddr = object.optJSONArray("newcourseaddr");
                        JSONArray backcourseaddr = object.optJSONArray("backcourseaddr");
                        // Backup entries fill backUpServerList and main entries fill serverList.
                        // Both lists are appended to and never cleared here.
                        if (backcourseaddr != null && backcourseaddr.length() > 0){
                            JSONObject addr = null;
                            for (int i = 0; i < backcourseaddr.length(); i++) {
                                addr = backcourseaddr.optJSONObject(i);
                                String signalAddr = addr.optString("signaladdr");
                                int port = addr.optInt("signalport");
                                outer.room.routename = addr.optString("name");
                                // The HTTP address uses the port after the signalling port, so
                                // signalport 8889 gives port 8890. routename ends as the name of
                                // the last entry processed, and main entries come after the
                                // backups.
                                String http = outer.room.getHttpOrHttps() + signalAddr + ":" + (port+1);
                                outer.room.backUpServerList.add(http);
                            }
                        }
                        if (newcourseaddr != null && newcourseaddr.length() > 0) {
                            JSONObject addr = null;
                            for (int i = 0; i < newcourseaddr.length(); i++) {
                                addr = newcourseaddr.optJSONObject(i);
                                String signalAddr = addr.optString("signaladdr");
                                int port = addr.optInt("signalport");
                                outer.room.routename = addr.optString("name");
                                String http = outer.room.getHttpOrHttps() + signalAddr + ":" + (port+1);
                                outer.room.serverList.add(http);
                            }
                            // Speed testing runs only when requested and when there are at least
                            // two main entries; with one entry the room is configured directly
                            // from it.
                            if (outer.isTestSpeed && newcourseaddr.length() > 1) {
                                for(int i = 0; i < newcourseaddr.length(); i++) {
                                    final JSONObject object2 = newcourseaddr.optJSONObject(i);
                                    outer.room.testSpeed(sighost, object2, outer.onComplete);
                                }
                                // The first entry configures the room at once unless isFirstArrive
                                // is already set, so the room is not configured a second time.
                                if (!outer.room.isFirstArrive){
                                    final JSONObject object1 = newcourseaddr.optJSONObject(0);
                                    outer.room.dealWithConfig(sighost, object1, outer.onComplete);
                                    if (YSRoomInterfaceImpl.ys_hasWhiteboard){
                                        YSNotificationCenter.getInstance().postNotificationName(1017, outer.room.DocServerAddrBackupList, outer.room.ClassDocServerAddr, outer.room.ClassDocServerAddrBackup, outer.room._host, outer.room._port);
                                    }
                                }
                                // Repeat the speed test every 2 s until isFirstArrive is set
                                Timer speedTimer = new Timer();
                                // The first tick comes after 2 s and then every 2 s; SpeedTestTask
                                // cancels this timer once isFirstArrive is set.
                                speedTimer.schedule(new SpeedTestTask(this, newcourseaddr, sighost, speedTimer), 2000, 2000);
                            } else {
                                final JSONObject object1 = newcourseaddr.optJSONObject(0);
                                outer.room.dealWithConfig(sighost, object1, outer.onComplete);
                                // Whiteboard listeners receive the document server addresses and
                                // the room host and port only after dealWithConfig has run.
                                if (YSRoomInterfaceImpl.ys_hasWhiteboard){
                                    YSNotificationCenter.getInstance().postNotificationName(1017, outer.room.DocServerAddrBackupList, outer.room.ClassDocServerAddr, outer.room.ClassDocServerAddrBackup, outer.room._host, outer.room._port);
                                }
                            }
                        } else {
                            // Reached when newcourseaddr is not an array or is an empty array. A
                            // single object is used as the entry, while an empty array makes
                            // getJSONObject throw so the handler reports -1.
                            final JSONObject object1 = newcourseaddr != null ? newcourseaddr.getJSONObject(0) : object.getJSONObject("newcourseaddr");
                            outer.room.dealWithConfig(sighost, object1, outer.onComplete);
                            if (YSRoomInterfaceImpl.ys_hasWhiteboard){
                                YSNotificationCenter.getInstance().postNotificationName(1017, outer.room.DocServerAddrBackupList, outer.room.ClassDocServerAddr, outer.room.ClassDocServerAddrBackup, outer.room._host, outer.room._port);
                            }
                        }
                    }
                }
            } else {
                // Result 4007 is not logged as an enter failure. Every other non-zero code is
                // reported with its number as detail.
                if (result != 4007){
                    outer.room.yslogPoint.reset();
                    outer.room.yslogPoint.reportFailure("FAIL_ENTER", "" + result);
                }
            }
            // Runs after the configuration calls above have returned; the message argument is
            // always null here.
            outer.onComplete.onComplete(result, null);
        } catch (JSONException e) {
            e.printStackTrace();
            // Room fields already set before the parse failure keep their new values.
            outer.onComplete.onComplete(-1, null);
        }
    }
}
