/*
 * Holds one entry's app name, version, device, user and three free-form parameters. It formats
 * them as a comma-separated line whose first column is the current time as yyyyMMddHHmmssSSS,
 * taken when toString runs rather than when the entry was built.
 */
package app.logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import util.StringUtils2;

/**
 * 日志条目
 */
public final class LogEntry {
    /**
     * app名字
     */
    public String appName;
    /**
     * app版本
     */
    public String version;
    /**
     * 设备id
     */
    public String deviceId;
    /**
     * 用户id
     */
    public String userId;
    /**
     * 参数1
     */
    public String param1;
    /**
     * 参数2
     */
    public String param2;
    /**
     * 参数3
     */
    public String param3;

    /**
     * 创建日志条目
     * @param appName    app名字
     * @param version    app版本
     * @param deviceId   设备id
     * @param userId     用户id
     * @param param1     参数1
     * @param param2     参数2
     * @param param3     参数3
     */
    public LogEntry(String appName, String version, String deviceId, String userId,
                    String param1, String param2, String param3) {
        this.appName = appName;
        this.version = version;
        this.deviceId = deviceId;
        this.userId = userId;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    @Override
    public final String toString() {
        // SimpleDateFormat is not thread-safe, so creating one per call keeps concurrent toString
        // calls independent.
        SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        StringBuffer content = new StringBuffer(logDateFormat.format(Calendar.getInstance().getTime()));
        // A null field is appended as the text null, since string concatenation converts it.
        content.append("," + appName);
        content.append("," + version);
        content.append("," + deviceId);
        content.append("," + userId);
        // 参数最多保留前20个字符
        content.append("," + (StringUtils2.isEmpty(param1) || param1.length() < 20 ? param1 : param1.substring(0, 20)));
        content.append("," + (StringUtils2.isEmpty(param2) || param2.length() < 20 ? param2 : param2.substring(0, 20)));
        content.append("," + (StringUtils2.isEmpty(param3) || param3.length() < 20 ? param3 : param3.substring(0, 20)));
        return content.toString();
    }

}
