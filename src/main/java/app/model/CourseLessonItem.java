package app.model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import api.response.WalletResponse;
import w2.f_2;
import x2.c_2;

public class CourseLessonItem extends StudyRoom {
    @c_2("lesson")
    public WalletResponse lesson;
    /**
     * A new instance starts at type 1, not 0.
     */
    @c_2("type")
    public int type = 1;

    public static CourseLessonItem parse(String json) {
        return new f_2().a(json, CourseLessonItem.class);
    }

    public static List<CourseLessonItem> parseList2(String json) {
        // The empty braces create an anonymous subclass, which keeps ArrayList<CourseLessonItem>
        // past erasure.
        Type lisType = new a_2<ArrayList<CourseLessonItem>>() {}.b();
        return new f_2().a(json, lisType);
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
