/*
 * Holds the payment parameters a server reply supplies: app id, partner id, prepay id, package,
 * nonce, timestamp and sign. Each is kept as a String under a lowercase JSON key. parse builds an
 * instance with a fresh Gson, and the getters and setters read and write the public fields
 * directly.
 */
package api.response;

import java.io.Serializable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WechatPayParams implements Serializable  {

    @SerializedName("appid")
    public String appId;

    @SerializedName("partnerid")
    public String partnerId;

    @SerializedName("prepayid")
    public String prepayId;

    /**
     * The JSON key "package" is a Java keyword, so the field takes another name.
     */
    @SerializedName("package")
    public String packageName;

    @SerializedName("noncestr")
    public String nonceStr;

    /**
     * Kept as a String; a numeric JSON value is read as its text.
     */
    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("sign")
    public String sign;

    /**
     * Returns null for an empty string and throws JsonSyntaxException on malformed JSON; keys
     * absent from the input leave their fields null.
     */
    public static WechatPayParams parse(String jsonString) {
        return new Gson().fromJson(jsonString, WechatPayParams.class);
    }

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
