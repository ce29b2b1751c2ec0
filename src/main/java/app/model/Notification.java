/*
 * Models a notification as decoded from JSON by Gson. The outer object carries the id, type and
 * timestamps, and its data key is decoded into the nested NotificationBody with title, avatar,
 * content and url. Gson builds both levels in one pass when Notification.parse or parseList is
 * called. NotificationBody has its own parse helpers for when only the body JSON is at hand, and
 * readAt and createdAt stay raw strings.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class Notification implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public String id;

    /// 通知内容<br/>
    @SerializedName("data")
    public NotificationBody data;

    /// 消息类型<br/>
    @SerializedName("type")
    public String type;

    /// 阅读时间<br/>
    @SerializedName("read_at")
    public String readAt;

    /// 创建时间<br/>
    @SerializedName("created_at")
    public String createdAt;

    /**
     * Declared static so that Gson can create it without an enclosing Notification instance. It
     * implements Serializable because it sits in a field of the Serializable Notification.
     */
    public static class NotificationBody implements Serializable {

        /// 标题<br/>
        @SerializedName("title")
        public String title;

        /// 图标<br/>
        @SerializedName("avatar")
        public String avatar;

        /// 内容<br/>
        @SerializedName("content")
        public String content;

        /// 地址<br/>
        @SerializedName("url")
        public String url;

        /**
         * 解析成列表
         */
        public static List<NotificationBody> parseList(String content) {
            // The TypeToken keeps ArrayList<NotificationBody> so that array elements become bodies
            // rather than maps.
            Type type = new TypeToken<ArrayList<NotificationBody>>() {}.getType();
            return new Gson().fromJson(content, type);
        }

        /**
         * 解析成对象
         */
        public static NotificationBody parse(String content) {
            // Expects the body object itself, for example {"title": "Hi"}. Passing a whole
            // notification would leave all four fields null, because those keys sit one level
            // deeper under data.
            return new Gson().fromJson(content, NotificationBody.class);
        }

        /// 图标<br/>
        public String getAvatar() {
            return this.avatar;
        }

        /// 内容<br/>
        public String getContent() {
            return this.content;
        }

        /// 标题<br/>
        public String getTitle() {
            return this.title;
        }

        /// 地址<br/>
        public String getUrl() {
            return this.url;
        }

        /// 图标<br/>
        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /// 内容<br/>
        public void setContent(String content) {
            this.content = content;
        }

        /// 标题<br/>
        public void setTitle(String title) {
            this.title = title;
        }

        /// 地址<br/>
        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * 解析成列表
     */
    public static List<Notification> parseList(String content) {
        // The TypeToken captures the list type, and each element's data object is decoded into a
        // NotificationBody as well.
        Type type = new TypeToken<ArrayList<Notification>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Notification parse(String content) {
        // id is a String, so a numeric id such as 42 in the JSON is read as the text "42". readAt
        // stays null when its key is missing or null.
        return new Gson().fromJson(content, Notification.class);
    }

    public void setData(NotificationBody data) {
        this.data = data;
    }

    /// ID<br/>
    public void setId(String id) {
        this.id = id;
    }

    /// ID<br/>
    public String getId() {
        return this.id;
    }

    /// 消息类型<br/>
    public void setType(String type) {
        this.type = type;
    }

    /// 创建时间<br/>
    public String getCreatedAt() {
        return this.createdAt;
    }

    /// 通知内容<br/>
    public NotificationBody getData() {
        return this.data;
    }

    /// 阅读时间<br/>
    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    /// 阅读时间<br/>
    public String getReadAt() {
        return this.readAt;
    }

    /// 创建时间<br/>
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /// 消息类型<br/>
    public String getType() {
        return this.type;
    }
}
