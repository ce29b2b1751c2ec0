// Stand-in for the live class room server's data (the room SDK vendor's server can't be had here):
// the rooms of backend/seed-room.json and of the course stand-in (backend/seed-courses.json), and per
// room who is in it with which properties, the published streams and the saved messages. The
// enter-room HTTP endpoints (BackendServer) and the signaling server (RoomSignaling) share it.
package backend;

import com.corundumstudio.socketio.SocketIOClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** All methods and the live data are guarded by the lock on this object. */
final class RoomState {

    /** The SDK's "room doesn't exist" and "wrong password" enter-room results. */
    static final int NO_SUCH_ROOM = 4007;
    static final int WRONG_PASSWORD = 4008;

    /** A room: seeded settings and the live session (peers, streams, saved messages). */
    static final class Room {
        final String serial;
        final JsonObject seed;
        /** In join order. */
        final Map<String, Peer> peers = new LinkedHashMap<>();
        final Map<Long, Map<String, Object>> streams = new LinkedHashMap<>();
        /** Saved messages by message id, each with its seq and ts. */
        final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
        long seq;

        Room(String serial, JsonObject seed) {
            this.serial = serial;
            this.seed = seed;
        }

        String password() {
            return seed.has("password") && !seed.get("password").isJsonNull() ? seed.get("password").getAsString() : null;
        }
    }

    /** A user in a room, reached through its signaling connection. */
    static final class Peer {
        final String id;
        final Room room;
        final SocketIOClient client;
        final Map<String, Object> properties;
        /** Join time, ms. */
        final long ts = System.currentTimeMillis();

        Peer(String id, Room room, SocketIOClient client, Map<String, Object> properties) {
            this.id = id;
            this.room = room;
            this.client = client;
            this.properties = properties;
        }

        /** {id, properties}: the shape of participantJoined, the join ack's userlist and getroomusers. */
        Map<String, Object> json() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("properties", new LinkedHashMap<>(properties));
            return json;
        }

        int role() {
            Object role = properties.get("role");
            return role instanceof Number ? ((Number) role).intValue() : -1;
        }
    }

    private final JsonObject seed;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Stream ids are above 2^31: the SDK reads them as long. */
    private long nextStreamId = (1L << 31) + 1000;

    RoomState(String resource, String courseResource) {
        seed = read(resource);
        for (JsonElement room : seed.getAsJsonArray("rooms")) {
            add(room.getAsJsonObject());
        }
        // The course stand-in hands out these rooms (lesson rows, demo and tourist bubbles).
        JsonObject courses = read(courseResource);
        for (JsonElement schedule : courses.getAsJsonArray("schedules")) {
            addCourseRoom(schedule.getAsJsonObject().get("room"), "Lesson room");
        }
        addCourseRoom(courses.get("demo_room"), "Demo room");
        addCourseRoom(courses.get("tourist"), "Tourist room");
    }

    private static JsonObject read(String resource) {
        try (Reader reader = new InputStreamReader(RoomState.class.getResourceAsStream("/" + resource), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    private void add(JsonObject room) {
        String serial = room.get("serial").getAsString();
        rooms.put(serial, new Room(serial, room));
    }

    /** A course seed's {room_id, user_password, ...} as a room, unless seed-room.json has it. */
    private void addCourseRoom(JsonElement course, String name) {
        if (course == null || !course.isJsonObject() || !course.getAsJsonObject().has("room_id")
                || rooms.containsKey(course.getAsJsonObject().get("room_id").getAsString())) {
            return;
        }
        JsonObject room = new JsonObject();
        room.add("serial", course.getAsJsonObject().get("room_id"));
        room.addProperty("roomname", name);
        if (course.getAsJsonObject().has("user_password")) {
            room.add("password", course.getAsJsonObject().get("user_password"));
        }
        add(room);
    }

    synchronized Room room(String serial) {
        return serial == null ? null : rooms.get(serial);
    }

    synchronized long newStreamId() {
        return nextStreamId++;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP answers (Gson objects for BackendServer)

    /**
     * POST ClientAPI/enterroom: serial, [password], userrole, nickname (URL-encoded by the app),
     * userid, ... → result 0 with the room's settings, the caller's role, nickname and id (thirdid)
     * and the one signaling server (signalport is the real port - 1: the SDK adds 1 on plain
     * sockets); 4007 for an unknown serial, 4008 for a wrong or missing password, a seeded
     * "refuse" result for a room that turns everyone away.
     */
    synchronized JsonObject enterRoom(Map<String, String> form, String signalHost, int signalPort) {
        Room room = room(form.get("serial"));
        if (room == null) {
            return result(NO_SUCH_ROOM, "The room doesn't exist.");
        }
        if (room.seed.has("refuse")) {
            JsonObject refuse = room.seed.getAsJsonObject("refuse");
            return result(refuse.get("result").getAsInt(), refuse.get("reason").getAsString());
        }
        if (room.password() != null && !room.password().equals(form.get("password"))) {
            return result(WRONG_PASSWORD, "The password is wrong.");
        }
        JsonObject server = seed.getAsJsonObject("server");
        JsonObject properties = seed.getAsJsonObject("defaults").deepCopy();
        if (room.seed.has("room")) {
            for (Map.Entry<String, JsonElement> e : room.seed.getAsJsonObject("room").entrySet()) {
                properties.add(e.getKey(), e.getValue());
            }
        }
        properties.addProperty("serial", room.serial);
        properties.add("roomname", room.seed.get("roomname"));
        properties.add("servername", server.get("name"));
        properties.addProperty("passwordrequired", room.password() != null);

        JsonObject answer = result(0, null);
        answer.add("room", properties);
        answer.addProperty("roomrole", number(first(form.get("userrole"), form.get("role")), 2));
        answer.addProperty("nickname", first(form.get("nickname"), ""));
        answer.addProperty("thirdid", first(form.get("userid"), ""));
        answer.add("ClassDocServerAddr", server.get("docserver"));
        JsonObject address = new JsonObject();
        address.add("name", server.get("name"));
        address.addProperty("signaladdr", signalHost);
        address.addProperty("signalport", signalPort - 1);
        JsonArray addresses = new JsonArray();
        addresses.add(address);
        answer.add("newcourseaddr", addresses);
        return answer;
    }

    /** POST ClientAPI/getroomfile: serial → {result, roomfile: [doc records]}. */
    synchronized JsonObject roomFiles(Map<String, String> form) {
        Room room = room(form.get("serial"));
        if (room == null) {
            return result(NO_SUCH_ROOM, "The room doesn't exist.");
        }
        JsonObject answer = result(0, null);
        answer.add("roomfile", (room.seed.has("files") ? room.seed : seed).getAsJsonArray("files").deepCopy());
        return answer;
    }

    /**
     * POST ClientAPI/getroomusernum (serial, role=[..], search) → {result, num} and
     * POST ClientAPI/getroomusers (also start, max, order=[{"ts":"asc"|"desc"}]) → {result, userlist}:
     * the users in the room now, of the listed roles (all when the list is empty) whose nickname
     * contains search.
     */
    synchronized JsonObject users(Map<String, String> form, boolean list) {
        Room room = room(form.get("serial"));
        if (room == null) {
            return result(NO_SUCH_ROOM, "The room doesn't exist.");
        }
        List<Number> roles = new ArrayList<>();
        try {
            for (JsonElement role : new Gson().fromJson(first(form.get("role"), "[]"), JsonArray.class)) {
                roles.add(role.getAsNumber());
            }
        } catch (RuntimeException e) {
            return result(3, "Bad role list.");
        }
        String search = first(form.get("search"), "").toLowerCase(Locale.ROOT);
        List<Peer> found = new ArrayList<>();
        for (Peer peer : room.peers.values()) {
            boolean roleMatches = roles.isEmpty();
            for (Number role : roles) {
                roleMatches |= role.intValue() == peer.role();
            }
            String nickname = String.valueOf(peer.properties.get("nickname")).toLowerCase(Locale.ROOT);
            if (roleMatches && nickname.contains(search)) {
                found.add(peer);
            }
        }
        JsonObject answer = result(0, null);
        if (!list) {
            answer.addProperty("num", found.size());
            return answer;
        }
        if (first(form.get("order"), "").contains("desc")) {
            Collections.reverse(found);
        }
        int start = Math.max(0, number(form.get("start"), 0));
        int max = number(form.get("max"), found.size());
        JsonArray users = new JsonArray();
        for (Peer peer : found.subList(Math.min(start, found.size()), Math.min(found.size(), start + Math.max(0, max)))) {
            JsonObject user = new Gson().toJsonTree(peer.json()).getAsJsonObject();
            user.addProperty("ts", peer.ts / 1000);
            users.add(user);
        }
        answer.add("userlist", users);
        return answer;
    }

    static JsonObject result(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", code);
        if (message != null) {
            answer.addProperty("msg", message);
        }
        return answer;
    }

    private static String first(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
