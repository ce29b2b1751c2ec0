// Stand-in for the app's backend: the settings area's data (latest app version, APK, feedback).
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The latest Android version with its APK bytes, and the feedback users sent
 * (backend/seed-settings.json).
 */
final class SettingsState {

    static final class Version {
        @SerializedName("version_code")
        int versionCode;
        @SerializedName("version_name")
        String versionName;
        String content;
        boolean force;
        boolean ignore;
        /** The APK's content (a few bytes). */
        @SerializedName("apk_text")
        String apkText;
    }

    static final class Seed {
        Version latest = new Version();
        @SerializedName("compel_version_code")
        int compelVersionCode;
        @SerializedName("feedback_max_length")
        int feedbackMaxLength = 1000;
    }

    static final class Feedback {
        long id;
        @SerializedName("user_id")
        long userId;
        String content;
        String image;
        String path;
        @SerializedName("created_at")
        String createdAt;
    }

    final Seed seed;
    final List<Feedback> feedback = new ArrayList<>();

    private SettingsState(Seed seed) {
        this.seed = seed;
    }

    static SettingsState seeded(String resource) {
        InputStream in = SettingsState.class.getResourceAsStream("/" + resource);
        if (in == null) {
            return new SettingsState(new Seed());
        }
        return new SettingsState(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
    }

    synchronized Feedback addFeedback(long userId, String content, String image, String path) {
        Feedback item = new Feedback();
        item.id = feedback.size() + 1;
        item.userId = userId;
        item.content = content;
        item.image = image;
        item.path = path;
        item.createdAt = StatusBoard.now();
        feedback.add(item);
        return item;
    }

    synchronized List<Feedback> feedbackOf(long userId) {
        List<Feedback> list = new ArrayList<>();
        for (Feedback item : feedback) {
            if (item.userId == userId) {
                list.add(item);
            }
        }
        return list;
    }
}
