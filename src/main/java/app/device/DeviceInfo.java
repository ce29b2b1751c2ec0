/*
 * Holds one device's description as decoded from JSON with Gson. Each field is bound to a JSON key
 * through @SerializedName, and the two static helpers turn a JSON object or array string into
 * instances. Gson fills the fields directly by reflection, so the getters and setters only serve
 * code that reads or builds instances afterwards. Keys absent from the JSON leave Java defaults,
 * and unknown keys are ignored. No state is shared: each parse call creates its own Gson.
 */
package app.device;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class DeviceInfo {
    /**
     * Gson matches the key in each annotation, not the Java field name, so a field can be renamed
     * without changing the JSON format as long as its annotation stays. Several keys are
     * snake_case while others are camelCase.
     */
    @SerializedName("platform")
    public String platform;

    @SerializedName("system")
    public String system;

    @SerializedName("build")
    public String build;

    @SerializedName("version")
    public String version;

    @SerializedName("network")
    public String network;

    @SerializedName("networkOperator")
    public String networkOperator;

    @SerializedName("device_unique_id")
    public String deviceUniqueId;

    @SerializedName("push_id")
    public String pushId;

    @SerializedName("device")
    public String device;

    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("manufacturer")
    public String manufacturer;

    @SerializedName("channel_current")
    public String channelCurrent;

    @SerializedName("channel_original")
    public String channelOriginal;

    @SerializedName("rom")
    public String rom;


    /**
     * The numeric fields are primitives, so a missing key reads as 0 and cannot be told apart from
     * an explicit 0 in the JSON.
     */
    @SerializedName("launch_open_count")
    public int launchOpenCount;

    @SerializedName("screen_width")
    public int screenWidth;

    @SerializedName("screen_height")
    public int screenHeight;

    /**
     * screenDensity and screenDensityDpi come from separate keys and are stored independently;
     * nothing here derives one from the other or checks that they agree.
     */
    @SerializedName("screen_density")
    public float screenDensity;

    @SerializedName("screen_density_dpi")
    public int screenDensityDpi;

    /**
     * The DPI value is kept as text, apart from the integer screenDensityDpi, and is passed
     * through unchanged.
     */
    @SerializedName("screen_density_dpi_value")
    public String screenDensityDpiValue;

    /**
     * The boolean fields default to false when their key is absent.
     */
    @SerializedName("is_camera")
    public boolean isCamera;

    @SerializedName("is_microphone")
    public boolean isMicrophone;

    @SerializedName("push")
    public boolean push;

    /**
     * Expects a JSON array at the top level; a JSON object here makes Gson throw
     * JsonSyntaxException. A null or empty input string yields null rather than an empty list.
     */
    public static List<DeviceInfo> parseList(String info){
        // anonymous subclass keeps the generic list type at runtime
        Type type = new TypeToken<ArrayList<DeviceInfo>>() {}.getType();
        // The declared type is ArrayList, so the returned list can be modified by the caller.
        return new Gson().fromJson(info, type);
    }


    /**
     * Expects a single JSON object. A null or empty string returns null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static DeviceInfo parse(String info){
        return new Gson().fromJson(info, DeviceInfo.class);
    }

    /**
     * Accessors below only read or write the matching field, with no validation or conversion. A
     * value set through them keeps the same JSON key when serialized with Gson.
     */
    public String getBuild() {
        return build;
    }

    public String getChannelCurrent() {
        return channelCurrent;
    }

    public String getChannelOriginal() {
        return channelOriginal;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetwork() {
        return network;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getRom() {
        return rom;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getSystem() {
        return system;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public boolean isMicrophone() {
        return isMicrophone;
    }

    public boolean isPush() {
        return push;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setChannelCurrent(String channelCurrent) {
        this.channelCurrent = channelCurrent;
    }

    public void setChannelOriginal(String channelOriginal) {
        this.channelOriginal = channelOriginal;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public int getLaunchOpenCount() {
        return launchOpenCount;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setScreenDensityDpiValue(String screenDensityDpiValue) {
        this.screenDensityDpiValue = screenDensityDpiValue;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setScreenDensityDpi(int screenDensityDpi) {
        this.screenDensityDpi = screenDensityDpi;
    }

    /**
     * The push flag uses the "push" key and is independent of pushId, which holds a separate
     * string under "push_id".
     */
    public void setPush(boolean push) {
        this.push = push;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setLaunchOpenCount(int launchOpenCount) {
        this.launchOpenCount = launchOpenCount;
    }

    /**
     * The boolean setters keep the "is" prefix, so this one is setIsMicrophone rather than
     * setMicrophone.
     */
    public void setIsMicrophone(boolean isMicrophone) {
        this.isMicrophone = isMicrophone;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getScreenDensityDpiValue() {
        return screenDensityDpiValue;
    }

    /**
     * Like setIsMicrophone, this setter keeps the "is" prefix, while the matching getter is
     * isCamera().
     */
    public void setIsCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }
}
