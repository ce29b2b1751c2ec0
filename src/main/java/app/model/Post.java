/*
 * Represents a feed post decoded from JSON by Gson. It holds counters, the viewer's like and
 * favourite flags, a creation time, and media decoded into a ProductResponse video and
 * VariantListResponse images. Two flags have paired accessors: isFavour and isFavoured read the
 * same isFavour field and setFavour and setFavoured write it, while isLike, isLiked, setLike and
 * setLiked all act on isLike. The counters are not adjusted when a flag changes.
 */
package app.model;

import api.response.ProductResponse;
import api.response.VariantListResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态
 */
public class Post implements Serializable {

    /// ID<br/>
    @SerializedName("id")
    public int id;

    /// 内容<br/>
    @SerializedName("content")
    public String content;

    /// 点赞数<br/>
    @SerializedName("like_count")
    public int likeCount;

    /// 评论数<br/>
    @SerializedName("comment_count")
    public int commentCount;

    /// 是否已经收藏<br/>
    @SerializedName("is_favour")
    public boolean isFavour;

    /// 是否添加赞<br/>
    @SerializedName("is_like")
    public boolean isLike;

    /// 创建时间<br/>
    @SerializedName("created_at")
    public String createdAt;

    /// 视频<br/>
    @SerializedName("video")
    public ProductResponse video;

    /// 图片<br/>
    @SerializedName("images")
    public VariantListResponse images;

    /**
     * 解析成列表
     */
    public static List<Post> parseList(String content) {
        // The TypeToken captures ArrayList<Post> so that each element becomes a Post.
        Type type = new TypeToken<ArrayList<Post>>() {}.getType();
        return new Gson().fromJson(content, type);
    }

    /**
     * 解析成对象
     */
    public static Post parse(String content) {
        // id is an int, so a post id above 2147483647 makes Gson throw JsonSyntaxException. Absent
        // counts read as 0 and absent flags as false.
        return new Gson().fromJson(content, Post.class);
    }

    /// 内容<br/>
    public void setContent(String content) {
        this.content = content;
    }

    /// ID<br/>
    public void setId(int id) {
        this.id = id;
    }

    /// 图片<br/>
    public VariantListResponse getImages() {
        return this.images;
    }

    /// 点赞数<br/>
    public int getLikeCount() {
        return this.likeCount;
    }

    /// 视频<br/>
    public ProductResponse getVideo() {
        return this.video;
    }

    /// 是否已经收藏<br/>
    public boolean isFavour() {
        return this.isFavour;
    }

    /// 是否已经收藏<br/>
    public boolean isFavoured() {
        // Returns the same field as isFavour, so either name can be used without the values
        // drifting apart.
        return this.isFavour;
    }

    /// 是否添加赞<br/>
    public boolean isLike() {
        return this.isLike;
    }

    /// 是否添加赞<br/>
    public boolean isLiked() {
        // Returns exactly what isLike returns, from the same field.
        return this.isLike;
    }

    /// 评论数<br/>
    public int getCommentCount() {
        return this.commentCount;
    }

    /// 内容<br/>
    public String getContent() {
        return this.content;
    }

    /// ID<br/>
    public int getId() {
        return this.id;
    }

    /// 评论数<br/>
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /// 是否已经收藏<br/>
    public void setFavour(boolean favour) {
        this.isFavour = favour;
    }

    /// 是否添加赞<br/>
    public void setLike(boolean like) {
        // Only flips the flag and leaves likeCount as is. A caller toggling a like adjusts the
        // count separately, for example from 4 to 5 through setLikeCount.
        this.isLike = like;
    }

    /// 是否已经收藏<br/>
    public void setFavoured(boolean favoured) {
        this.isFavour = favoured;
    }

    /// 创建时间<br/>
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /// 点赞数<br/>
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /// 视频<br/>
    public void setVideo(ProductResponse video) {
        this.video = video;
    }

    /// 是否添加赞<br/>
    public void setLiked(boolean liked) {
        this.isLike = liked;
    }

    /// 图片<br/>
    public void setImages(VariantListResponse images) {
        this.images = images;
    }

    /// 创建时间<br/>
    public String getCreatedAt() {
        return this.createdAt;
    }
}
