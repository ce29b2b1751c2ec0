// Stand-in for the course server's data: courses, lesson schedules with teachers, the
// users' lessons and courses, demo and tourist rooms; seeded from backend/seed-courses.json. Each
// user gets the seed's user_lessons, user_courses, demo_room and tourist room on first use, plus the
// lessons seeded for the user's telephone (more_user_lessons). Times are taken from the clock at
// each request (see retime), so "today" stays today at any hour.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CourseState {

    static final class Teacher { long id; String nickname; String avatar; boolean is_favour; int lesson_count; }
    static final class Course { long id; String name; String thumb; }
    static final class Lesson { long id; String name; int num; long course_id; }
    static final class Room { String room_id; String user_password; }
    /**
     * Starts day days from today at begin and ends at end ("HH:mm"); or, with starts_in, starts
     * that many minutes from now (kept on today's date: at most 23:59) and lasts minutes.
     */
    static final class Schedule { long id; long lesson_id; long teacher_id; int day; String begin; String end; Integer starts_in; int minutes; int status; int type = 1; int capacity; int taken; Room room;
        String beginAt; String endAt; }
    static final class Comment { long id; long userId; int score; String content; }
    static final class UserLesson { long id; long userId; long schedule_id; int status; List<Comment> comments = new ArrayList<>(); }
    static final class UserCourse { long id; long userId; long course_id; int type = 1; int status; int lesson_count; int finished; int expires_in_days; List<Comment> comments = new ArrayList<>(); }
    static final class DemoRoom { long id; long userId; int day; String begin; String end; String room_id; String user_password; long schedule_id; List<Comment> comments = new ArrayList<>(); }
    /**
     * A tourist (observer) room: begins and ends begin_in and end_in seconds after the user first
     * asks for it (beginMillis, endMillis); is_demo joins it by code.
     */
    static final class TouristRoom { long id; long userId; int begin_in; int end_in; long beginMillis; long endMillis; String room_id; String user_password; long schedule_id; boolean is_demo; }

    static final class Seed {
        List<Teacher> teachers; List<Course> courses; List<Lesson> lessons; List<Schedule> schedules;
        List<UserLesson> user_lessons; List<UserCourse> user_courses; DemoRoom demo_room; TouristRoom tourist;
        /** More lessons for the user with this telephone (one with more than a page of them). */
        Map<String, List<UserLesson>> more_user_lessons;
    }

    final Map<Long, Teacher> teachers = new HashMap<>();
    final Map<Long, Course> courses = new HashMap<>();
    final Map<Long, Lesson> lessons = new HashMap<>();
    final List<Schedule> schedules = new ArrayList<>();
    final List<UserLesson> userLessons = new ArrayList<>();
    final List<UserCourse> userCourses = new ArrayList<>();
    final List<DemoRoom> demoRooms = new ArrayList<>();
    final List<TouristRoom> touristRooms = new ArrayList<>();
    final List<Comment> lessonComments = new ArrayList<>();
    private final Seed seed;
    private final List<Long> seededUsers = new ArrayList<>();
    private long nextId = 1000;

    CourseState(String resource) {
        try (Reader reader = new InputStreamReader(CourseState.class.getResourceAsStream("/" + resource), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        for (Teacher t : seed.teachers) teachers.put(t.id, t);
        for (Course c : seed.courses) courses.put(c.id, c);
        for (Lesson l : seed.lessons) lessons.put(l.id, l);
        schedules.addAll(seed.schedules);
        retime();
    }

    /** Dates the schedules from the clock now. */
    synchronized void retime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US);
        for (Schedule s : schedules) {
            if (s.starts_in == null) {
                s.beginAt = at(s.day, s.begin);
                s.endAt = at(s.day, s.end);
            } else {
                Calendar begin = Calendar.getInstance();
                int today = begin.get(Calendar.DAY_OF_YEAR);
                begin.add(Calendar.MINUTE, s.starts_in);
                if (begin.get(Calendar.DAY_OF_YEAR) != today) {
                    begin = Calendar.getInstance();
                    begin.set(Calendar.HOUR_OF_DAY, 23);
                    begin.set(Calendar.MINUTE, 59);
                }
                s.beginAt = format.format(begin.getTime());
                begin.add(Calendar.MINUTE, s.minutes);
                s.endAt = format.format(begin.getTime());
            }
        }
    }

    /** Dates the schedules from the clock and seeds the user on first use; each request starts here. */
    synchronized void prepare(BackendState.User user) {
        retime();
        seedUser(user);
    }

    /** "yyyy-MM-dd HH:mm:00" of today plus day days at hh:mm. */
    static String at(int day, String hhmm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()) + " " + hhmm + ":00";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    synchronized long newId() {
        return ++nextId;
    }

    /** Gives the user the seed's lessons, courses, demo and tourist rooms the first time. */
    private void seedUser(BackendState.User user) {
        long userId = user.id;
        if (seededUsers.contains(userId)) return;
        seededUsers.add(userId);
        List<UserLesson> lessonSeeds = new ArrayList<>(seed.user_lessons);
        if (seed.more_user_lessons != null && seed.more_user_lessons.containsKey(user.telephone)) {
            lessonSeeds.addAll(seed.more_user_lessons.get(user.telephone));
        }
        for (UserLesson t : lessonSeeds) {
            UserLesson u = new UserLesson(); u.id = newId(); u.userId = userId; u.schedule_id = t.schedule_id; u.status = t.status;
            userLessons.add(u);
            schedule(u.schedule_id).taken++;
        }
        for (UserCourse t : seed.user_courses) {
            UserCourse u = new UserCourse(); u.id = newId(); u.userId = userId; u.course_id = t.course_id; u.type = t.type; u.status = t.status;
            u.lesson_count = t.lesson_count; u.finished = t.finished; u.expires_in_days = t.expires_in_days;
            userCourses.add(u);
        }
        if (seed.demo_room != null) {
            DemoRoom t = seed.demo_room; DemoRoom d = new DemoRoom(); d.id = newId(); d.userId = userId; d.day = t.day; d.begin = t.begin; d.end = t.end;
            d.room_id = t.room_id; d.user_password = t.user_password; d.schedule_id = t.schedule_id;
            demoRooms.add(d);
        }
        if (seed.tourist != null) {
            TouristRoom t = seed.tourist; TouristRoom r = new TouristRoom(); r.id = newId(); r.userId = userId; r.begin_in = t.begin_in; r.end_in = t.end_in;
            r.room_id = t.room_id; r.user_password = t.user_password; r.schedule_id = t.schedule_id; r.is_demo = t.is_demo;
            touristRooms.add(r);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" of this instant. */
    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    Schedule schedule(long id) {
        for (Schedule s : schedules) if (s.id == id) return s;
        return null;
    }

    // JSON in the include style: related objects as {"data": ...}

    static JsonObject data(JsonElement e) { JsonObject o = new JsonObject(); o.add("data", e); return o; }

    JsonObject teacherJson(Teacher t) { return new Gson().toJsonTree(t).getAsJsonObject(); }

    JsonObject lessonJson(Lesson l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id); o.addProperty("name", l.name); o.addProperty("num", l.num);
        o.add("course", data(courseJson(courses.get(l.course_id))));
        return o;
    }

    JsonObject courseJson(Course c) { return new Gson().toJsonTree(c).getAsJsonObject(); }

    JsonObject scheduleJson(Schedule s, boolean withUserLessons) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id); o.addProperty("begin_at", s.beginAt); o.addProperty("end_at", s.endAt);
        o.addProperty("status", s.status); o.addProperty("type", s.type); o.addProperty("capacity", s.capacity); o.addProperty("user_count", s.taken);
        o.add("teacher", data(teacherJson(teachers.get(s.teacher_id))));
        o.add("lesson", data(lessonJson(lessons.get(s.lesson_id))));
        if (withUserLessons) {
            JsonArray list = new JsonArray();
            for (UserLesson u : userLessons) {
                if (u.schedule_id == s.id) {
                    JsonObject ul = new JsonObject(); ul.addProperty("id", u.id); ul.addProperty("status", u.status);
                    JsonObject user = new JsonObject(); user.addProperty("id", u.userId);
                    ul.add("user", data(user));
                    list.add(ul);
                }
            }
            o.add("userLessons", data(list));
        }
        return o;
    }

    JsonObject userLessonJson(UserLesson u) {
        Schedule s = schedule(u.schedule_id);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id); o.addProperty("status", u.status); o.addProperty("now", now());
        o.add("lessonSchedule", data(scheduleJson(s, false)));
        o.add("lesson", data(lessonJson(lessons.get(s.lesson_id))));
        o.add("comments", data(commentsJson(u.comments)));
        return o;
    }

    JsonObject userCourseJson(UserCourse u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id); o.addProperty("type", u.type); o.addProperty("status", u.status);
        o.addProperty("lesson_count", u.lesson_count); o.addProperty("user_lesson_finished_count", u.finished);
        o.addProperty("expired_at", at(u.expires_in_days, "00:00"));
        o.add("course", data(courseJson(courses.get(u.course_id))));
        o.add("comments", data(commentsJson(u.comments)));
        return o;
    }

    /** A room's credentials for this user: the room, its password, the user's own nickname and id. */
    JsonObject roomJson(long id, Room r, BackendState.User user, String begin, String end, Schedule s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id); o.addProperty("room_id", r.room_id); o.addProperty("nickname", user.nickname);
        o.addProperty("user_password", r.user_password); o.addProperty("user_id", "user_" + user.id);
        o.addProperty("begin_at", begin); o.addProperty("end_at", end); o.addProperty("now", now());
        if (s != null) {
            o.add("lessonSchedule", data(scheduleJson(s, false)));
            o.add("lesson", data(lessonJson(lessons.get(s.lesson_id))));
            o.addProperty("type", s.type);
        }
        return o;
    }

    static JsonArray commentsJson(List<Comment> comments) {
        JsonArray list = new JsonArray();
        for (Comment c : comments) {
            JsonObject o = new JsonObject(); o.addProperty("id", c.id); o.addProperty("content", c.content); o.addProperty("score", c.score);
            list.add(o);
        }
        return list;
    }
}
