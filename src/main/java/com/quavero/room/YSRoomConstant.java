/*
 * Fixed values for the room SDK: video sizes, connection and media states, server API paths, error
 * and info codes, and event names. VIDEO_DEFINES is static and each row is {width, height}, from
 * 80x60 up to 1920x1080. Every other value is an instance field, so callers read it through the
 * shared object from getInstance.
 */
package com.quavero.room;

/**
 * 静态常量配置
 */
public class YSRoomConstant {
    /**        视频分辨率                 **/
    public static final int[][] VIDEO_DEFINES = {
            {80, 60},
            {176, 144},
            {320, 240},
            {640, 480},
            {1280, 720},
            {1920, 1080},
    };
    /**
     * The numbers rise in the order a session passes through its states: idle, entering, fetching
     * config, connecting, joining, then disconnecting and disconnected.
     */
    public final int STATUS_IDLE = 0;
    public final int STATUS_ENTERROOM = 1;
    public final int STATUS_GETTINGCFG = 2;
    public final int STATUS_CONNECTING = 3;
    public final int STATUS_CONNECTED = 4;
    public final int STATUS_JOINING = 5;
    public final int STATUS_ALLREADY = 6;
    public final int STATUS_DISCONNECTING = 7;
    public final int STATUS_DISCONNECTED = 8;
    /**
     * These reuse the numbers 0 to 3 from the STATUS values, so a bare number doesn't show which
     * set it belongs to.
     */
    public final int MEDIASATUS_IDLE = 0;
    public final int MEDIASATUS_INITIALIZING = 1;
    public final int MEDIASATUS_RUNNING = 2;
    public final int MEDIASATUS_CLOSING = 3;
    public final int REQUEST_TYPE_JION = 1;
    public final int REQUEST_TYPE_LEAVE = 2;
    public final int REQUEST_TYPE_PUB = 3;
    public final int REQUEST_TYPE_SUB = 4;
    public final int REQUEST_TYPE_ICE = 5;
    public final int REQUEST_TYPE_UNPUB = 6;
    public final int REQUEST_TYPE_UNSUB = 7;
    public final int REQUEST_ID_UNIVERSAL = 99;
    /**
     * The prefixes end in "//" and every WEBFUNC path starts with "/", so host and path join
     * without extra separators.
     */
    public final String HTTP = "http://";
    public final String HTTPS = "https://";
    public final String WEBFUNC_ENTRYROOM = "/ClientAPI/enterroom";
    public final String WEBFUNC_GETFILELIST = "/ClientAPI/getroomfile";
    public final String WEBFUNC_GETSERVERAREA = "/ClientAPI/getserverarea";
    public final String WEBFUNC_GETROOMUSERNUM = "/ClientAPI/getroomusernum";
    public final String WEBFUNC_GETROOMUSERS= "/ClientAPI/getroomusers";
    public final String WEBFUNC_ANALYSISLOG = "/LogData/androidlog";
    public final String WEBFUNC_NETWORK = "/LogData/networkequipment";
    public final String WEBFUNC_EQUIPMENT = "/LogData/equipment";
    public final String WEBFUNC_NETWORKQUIPMENTCOUNT = "/LogData/networkequipmentcount";
    /**
     * 基本错误码
     **/
    public final int ERR_OK = 0;
    /**
     * Only this code is negative. The rest are positive and grouped by range: basic 1 to 11,
     * devices in the 20s, publish in the 30s, subscribe in the 40s.
     */
    public final int ERR_INTERNAL_EXCEPTION = -1;
    public final int ERR_NOT_INITIALIZED = 1;
    public final int ERR_INVALID_STATUS = 2;
    public final int ERR_BAD_PARAMETERS = 3;
    public final int ERR_NO_THIS_USER = 4;
    public final int ERR_HTTP_REQUEST_FAILED = 11;
    public final int ERR_USER_NOT_PUBLISHING = 6;
    public final int ERR_USER_NOT_PLAYING = 7;
    /**
     * 重连过程达到重试上限，不再重连;
     **/
    public final int RECONNECTATTEMPTFAILD = 1502;
    /**
     * 硬件设备错误码
     **/
    public final int ERR_OPENCAMERA_FAILED = 21;
    public final int ERR_INVALID_VIDEO_EDV_ID = 22;
    public final int ERR_CAMERA_LOST = 23;
    public final int ERR_INVALID_MIC_DEV_ID = 26;
    public final int ERR_INVALID_SPEAKER_DEV_ID = 27;
    /**
     * 发布订阅错误码
     **/
    public final int ERR_PUBLISH_FAILED = 31;
    public final int ERR_PUBLISH_TIMEOUT = 32;
    public final int ERR_PUBLISH_ROOMMAXVIDEOLIMITED = 33;
    public final int ERR_SUBSCRIBE_FAILED = 41;
    public final int ERR_SUBSCRIBE_TIMEOUT = 42;
    public final int ERR_SUBSCRIBE_STREAM_NOTFOUND = 43;
    /**
     * 切换服务器错误码
     **/
    public final int ERR_SWITCH_SERVER_FAILED = 51;
    public final int ERR_NETWORK_HASPROXY = 112;
    /**
     * Shares the value 1506 with INFO_ENTER_ROOM_FINISH, so 1506 alone cannot tell the two apart.
     */
    public final int ERR_API_LEVEL_NOT_ALLOW = 1506;
    /**
     * 互动直播流程信息
     **/
    public final int INFO_SDK_CHANGE_PUBLISH_STATE = 1503;
    /**
     * 发布成功
     **/
    public final int INFO_PUBLISH_SECUESS = 1504;
    /**
     * 订阅成功
     **/
    public final int INFO_SUBSCRIBE_SECUESS = 1505;
    /**
     * 房间配置获取完成,进入房间
     **/
    public final int INFO_ENTER_ROOM_FINISH = 1506;
    public final int MAX_FPS_FOR_1080 = 22;
    /**
     * A string literal is interned, so this is the same object in every instance. Any block
     * synchronized on it shares one monitor.
     */
    public final String lock = "lock";
    public String testSpeedData="bstaanoeduyhjmwxgosojyxsfvvruztlwttlrlrextorsmerxiohvxfukqcbmxhqikspjtdlacmnqsvxyjbjygfvjlzqxswhnfiqadyiyjomytpwtaatdufbzhngtkamhmqhcudoaxeevhgrlfvvspqdjpiqfxdixewvqhjigavrahgxbpgpbrqkvetajgtblnspfubhyoyuneeeyespqoeamvrrnkgbcjqdjvqggvfyfhylfihmnumskccinkxfiokgsxqevyycddwmbrgjbsmsmugxffflnggcyjmuqxvtxmtxixurvtuglhiahiyreocdfjmtedqicblixamyrqjghlwfhtrridrnjlbxzzqwrzmgwiiqaowjwfdgcimghrfzseqjkybvipobpgcsjyijscbfdryczwqiezaomgrymlbztucsfikvadgozfelhvfmxlcpdqznvkdrlvykjwytyknklzklumtikfsjcbchbvgianvnvxjffqckgaaq";
    /**
     * Some of these names match constants in YSNotificationName, such as duration, playbackEnd and
     * msgList. The field is neither final nor static, so each instance has its own array that
     * callers can replace or edit.
     */
    public String[] methods = new String[]{"connect", "disconnect",
            "connect_error","connect_timeout","error","sendMessage","participantJoined","participantLeft","pubMsg","delMsg","setProperty","participantEvicted",
            "signaling_message_mediaserver","onAddStream","onRemoveStream","onUpdateAttributeStream",
            "playback_clearAll","duration","playbackEnd","playback_updatetime","reconnect_attempt","forceReconnect","publish_failed","participantPublished","subscribe_failed","msgList"};
    public final String MEDIA_TYPE_VIDEO = "video";
    public final String MEDIA_TYPE_MEDIA = "media";
    public final String MEDIA_TYPE_SCREEN = "screen";
    /**
     * This field is public and writable, so code outside getInstance can also set or clear it.
     */
    public static YSRoomConstant instance;

    public YSRoomConstant() {
    }

    /**
     * Checks instance before and after taking the lock, so only the first calls contend. The lock
     * is the YSRoomInterfaceImpl class object.
     */
    public static YSRoomConstant getInstance() {
        if (instance == null) {
            synchronized (YSRoomInterfaceImpl.class) {
                if (instance == null) {
                    instance = new YSRoomConstant();
                }
            }
        }
        return instance;
    }

    /**
     * Drops only the static reference; objects already handed out keep working. The next
     * getInstance builds a fresh object, so any edits to testSpeedData or methods are lost.
     */
    public void destroy() {
        if (instance != null) {
            instance = null;

        }
    }
}
