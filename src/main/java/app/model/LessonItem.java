/*
 * Gson-mapped lesson record that extends StudyRoom, adding a lesson typed WalletResponse and an
 * int type initialized to 1. parse reads one JSON object and parseList3 reads a JSON array.
 */
package app.model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import api.response.WalletResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LessonItem extends StudyRoom {
    @SerializedName("lesson")
    public WalletResponse lesson;
    /**
     * The default 1 survives when the JSON omits type, because the implicit constructor runs the
     * initializer.
     */
    @SerializedName("type")
    public int type = 1;

    public static LessonItem parse(String json) {
        return new Gson().fromJson(json, LessonItem.class);
    }

    public static List<LessonItem> parseList3(String json) {
        Type lisType = new TypeToken<ArrayList<LessonItem>>() {}.getType();
        return new Gson().fromJson(json, lisType);
    }

    public WalletResponse getLesson() {
        return lesson;
    }

    public int getType() {
        return type;
    }

    public void setLesson(WalletResponse lesson) {
        this.lesson = lesson;
    }

    public void setType(int type) {
        this.type = type;
    }
}
