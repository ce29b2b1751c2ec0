// Stand-in for the feed (status) and notification data of the app's backend: not reachable here.
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts with their comments, and each user's notifications (every user starts with a copy of the
 * seeded ones), seeded from a JSON resource: {"posts": [...], "notifications": [...]}.
 */
final class StatusBoard {

    static final class Post {
        long id;
        @SerializedName("user_id")
        long userId;
        String content;
        List<String> images = new ArrayList<>();
        String video;
        @SerializedName("link_url")
        String linkUrl;
        @SerializedName("link_title")
        String linkTitle;
        @SerializedName("link_thumb")
        String linkThumb;
        @SerializedName("created_at")
        String createdAt;
        List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id;
        @SerializedName("user_id")
        long userId;
        String content;
        @SerializedName("created_at")
        String createdAt;
    }

    static final class Notification {
        String id;
        String type;
        @SerializedName("read_at")
        String readAt;
        @SerializedName("created_at")
        String createdAt;
        Body data;
    }

    static final class Body {
        String title;
        String avatar;
        String content;
        String url;
    }

    private static final class Seed {
        List<Post> posts = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
    }

    private static final Gson GSON = new Gson();

    final List<Post> posts;
    private final List<Notification> seededNotifications;
    private final Map<Long, List<Notification>> notifications = new HashMap<>();
    private long nextPostId;
    private long nextCommentId = 1;

    private StatusBoard(Seed seed) {
        posts = seed.posts;
        seededNotifications = seed.notifications;
        for (Post post : posts) {
            nextPostId = Math.max(nextPostId, post.id);
        }
        nextPostId++;
    }

    static StatusBoard seeded(String resource) {
        InputStream in = StatusBoard.class.getResourceAsStream("/" + resource);
        if (in == null) {
            return new StatusBoard(new Seed());
        }
        return new StatusBoard(GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    synchronized Post post(long id) {
        for (Post post : posts) {
            if (post.id == id) {
                return post;
            }
        }
        return null;
    }

    synchronized Post addPost(long userId, String content, List<String> images, String video,
                              String linkUrl, String linkTitle, String linkThumb) {
        Post post = new Post();
        post.id = nextPostId++;
        post.userId = userId;
        post.content = content;
        post.images = images;
        post.video = video;
        post.linkUrl = linkUrl;
        post.linkTitle = linkTitle;
        post.linkThumb = linkThumb;
        post.createdAt = now();
        posts.add(0, post);
        return post;
    }

    synchronized boolean removePost(long id) {
        return posts.remove(post(id));
    }

    synchronized Comment addComment(Post post, long userId, String content) {
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.userId = userId;
        comment.content = content;
        comment.createdAt = now();
        post.comments.add(comment);
        return comment;
    }

    /** The user's notifications, newest first; a copy of the seeded ones on first use. */
    synchronized List<Notification> notifications(long userId) {
        List<Notification> list = notifications.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            for (Notification seed : seededNotifications) {
                list.add(GSON.fromJson(GSON.toJson(seed), Notification.class));
            }
            notifications.put(userId, list);
        }
        return list;
    }

    synchronized Notification notification(long userId, String id) {
        for (Notification n : notifications(userId)) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }
}
