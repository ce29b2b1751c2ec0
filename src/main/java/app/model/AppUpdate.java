/*
 * Describes an available app update as decoded from JSON by Gson. Several fields accept two key
 * spellings through SerializedName alternates: both version_code and build fill versionCode,
 * version_name and version fill versionName, and force and forced fill forced. Unlike the other
 * models here, it does not implement Serializable, so it cannot pass through Java object
 * serialization.
 */
package app.model;

import api.response.PaymentResponse;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * app更新
 */
public class AppUpdate {

    /// 版本号<br/>
    @SerializedName(alternate = "build", value = "version_code")
    public int versionCode;

    /// 版本名称<br/>
    @SerializedName(alternate = "version", value = "version_name")
    public String versionName;

    /// 是否强制<br/>
    @SerializedName(alternate = "forced", value = "force")
    public boolean forced;

    /// 地址<br/>
    @SerializedName("url")
    public String url;

    /// 内容<br/>
    @SerializedName("content")
    public String content;

    /// md5<br/>
    @SerializedName("md5")
    public String md5;

    /// 是否忽略<br/>
    @SerializedName("ignore")
    public boolean ignore;

    /**
     * Decoded from the compel key as a nested PaymentResponse object. It is null when the key is
     * absent.
     */
    @SerializedName("compel")
    public PaymentResponse compel;

    /**
     * 解析成列表
     */
    public static List<AppUpdate> parseList(String content) {
        // Captures ArrayList<AppUpdate> at runtime so that each array element is built as an
        // AppUpdate.
        Type type = new TypeToken<ArrayList<AppUpdate>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static AppUpdate parse(String content) {
        // If a payload carries both names of one field, such as {"build": 5, "version_code": 7},
        // the key read last wins, here giving versionCode 7. When serialized back, only the
        // primary names such as version_code are written.
        return new Gson().fromJson(content, AppUpdate.class);
    }

    /// 是否强制<br/>
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /// 是否忽略<br/>
    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    /// 内容<br/>
    public String getContent() {
        return this.content;
    }

    /// 地址<br/>
    public String getUrl() {
        return this.url;
    }

    /// 是否强制<br/>
    public boolean isForced() {
        return this.forced;
    }

    /// 是否忽略<br/>
    public boolean isIgnore() {
        return this.ignore;
    }

    /// 版本号<br/>
    public void setVersionCode(int build) {
        this.versionCode = build;
    }

    /// 内容<br/>
    public void setContent(String content) {
        this.content = content;
    }

    /// 地址<br/>
    public void setUrl(String url) {
        this.url = url;
    }

    /// 版本名称<br/>
    public void setVersionName(String version) {
        this.versionName = version;
    }

    /// 版本名称<br/>
    public String getVersionName() {
        return this.versionName;
    }

    /// md5<br/>
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /// md5<br/>
    public String getMd5() {
        return this.md5;
    }

    public PaymentResponse getCompel() {
        return this.compel;
    }

    /// 版本号<br/>
    public int getVersionCode() {
        return this.versionCode;
    }

    public void setCompel(PaymentResponse compel) {
        this.compel = compel;
    }
}
