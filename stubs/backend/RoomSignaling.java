// Stand-in for the room SDK vendor's signaling and media server (can't be had here): a Socket.IO v2
// (Engine.IO 3) server on netty-socketio, websocket transport, path /socket.io/, on a free port of
// 127.0.0.1. It relays between the real clients of a room as room-sdk.md §3.4 reads the protocol:
// joins and leaves, user properties, saved and relayed messages, chat, evictions, published streams
// (ids above 2^31) and the media server's answer and "ready" for each offer (no media flows).
package backend;

import backend.RoomState.Peer;
import backend.RoomState.Room;
import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.corundumstudio.socketio.listener.ExceptionListenerAdapter;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.corundumstudio.socketio.scheduler.HashedWheelTimeoutScheduler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every event is handled under the lock on the RoomState, and every emit that asks for an ack gets
 * one starting with an int error code ([0] when the event has no other answer).
 */
final class RoomSignaling {

    /** Set to the server's URL ("http://127.0.0.1:<port>") once it runs, for tests' own clients. */
    static final String URL_PROPERTY = "hydrus.room.signal";
    static final String HOST = "127.0.0.1";

    private interface Handler {
        void handle(SocketIOClient client, List<Object> args, AckRequest ack);
    }

    private final RoomState state;
    /** The joined user of each connection. */
    private final Map<UUID, Peer> peers = new HashMap<>();
    private final Server server;
    final int port;

    private RoomSignaling(RoomState state) {
        this.state = state;
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(0);
        config.setTransports(Transport.WEBSOCKET);
        config.setAckMode(AckMode.MANUAL);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.getSocketConfig().setReuseAddress(true);
        config.setExceptionListener(new ExceptionListenerAdapter() {
            @Override
            public void onEventException(Exception e, List<Object> args, SocketIOClient client) {
                System.err.println("[room] event failed: " + e);
                e.printStackTrace();
            }
        });
        server = new Server(config);
        on("joinRoom", this::joinRoom);
        on("publish", this::publish);
        on("unpublish", this::unpublish);
        on("subscribe", this::subscribe);
        on("unsubscribe", this::unsubscribe);
        on("signaling_message", this::signalingMessage);
        on("setProperty", this::setProperty);
        on("pubMsg", this::pubMsg);
        on("delMsg", this::delMsg);
        on("sendMessage", this::sendMessage);
        on("evictParticipant", this::evictParticipant);
        on("controlmedia", this::controlMedia);
        on("setStreamStats", (client, args, ack) -> { });
        on("startRecordStream", this::recordStream);
        on("stopRecordStream", this::recordStream);
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                synchronized (RoomSignaling.this.state) {
                    Peer peer = peers.get(client.getSessionId());
                    if (peer != null) {
                        leave(peer);
                    }
                }
            }
        });
        ChannelFuture bound = (ChannelFuture) server.startAsync().syncUninterruptibly();
        port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
        System.setProperty(URL_PROPERTY, "http://" + HOST + ":" + port);
        System.out.println("[room] signaling server on http://" + HOST + ":" + port);
    }

    /** Starts the server on a free port of 127.0.0.1 over the given rooms. */
    static RoomSignaling start(RoomState state) {
        return new RoomSignaling(state);
    }

    private void on(String event, final Handler handler) {
        server.addMultiTypeEventListener(event, new MultiTypeEventListener() {
            @Override
            public void onData(SocketIOClient client, MultiTypeArgs data, AckRequest ack) {
                synchronized (state) {
                    try {
                        handler.handle(client, data.getArgs(), ack);
                    } catch (RuntimeException e) {
                        System.err.println("[room] " + event + " failed: " + e);
                        e.printStackTrace();
                        ack.sendAckData(500, "Server error: " + e);
                    }
                    ack.sendAckData(0);
                }
            }
        }, Object.class, Object.class, Object.class, Object.class);
    }

    // ---------------------------------------------------------------------------------------------
    // Events

    /**
     * joinRoom {userId, roomId, properties, ...} → ack [0, {userlist (the others), roominfo {streams},
     * msglist {id: message}, currServerTs (s)}]; the others get participantJoined {id, properties}.
     * A user id already in the room is evicted first (reason 1: signed in elsewhere).
     */
    private void joinRoom(SocketIOClient client, List<Object> args, AckRequest ack) {
        Map<String, Object> join = map(arg(args, 0));
        Room room = state.room(string(join.get("roomId")));
        String userId = string(join.get("userId"));
        if (room == null) {
            ack.sendAckData(RoomState.NO_SUCH_ROOM, "The room doesn't exist.");
            return;
        }
        if (userId == null || userId.isEmpty()) {
            ack.sendAckData(3, "The userId is missing.");
            return;
        }
        if (room.seed.has("refuse")) {
            ack.sendAckData(room.seed.getAsJsonObject("refuse").get("result").getAsInt(),
                    room.seed.getAsJsonObject("refuse").get("reason").getAsString());
            return;
        }
        Peer again = peers.get(client.getSessionId());
        if (again != null) {
            leave(again);
        }
        Peer old = room.peers.get(userId);
        if (old != null) {
            old.client.sendEvent("participantEvicted", object("reason", 1));
            leave(old);
        }
        Map<String, Object> properties = map(join.get("properties"));
        Peer peer = new Peer(userId, room, client, new LinkedHashMap<>(properties));
        List<Object> userlist = new ArrayList<>();
        for (Peer other : room.peers.values()) {
            userlist.add(other.json());
        }
        Map<String, Object> roominfo = object("serial", room.serial);
        List<Object> streams = new ArrayList<>();
        for (Map<String, Object> stream : room.streams.values()) {
            streams.add(copy(stream));
        }
        roominfo.put("streams", streams);
        Map<String, Object> answer = object("userlist", userlist);
        answer.put("roominfo", roominfo);
        answer.put("msglist", new LinkedHashMap<>(room.messages));
        answer.put("currServerTs", seconds());
        ack.sendAckData(0, answer);
        for (Peer other : room.peers.values()) {
            other.client.sendEvent("participantJoined", peer.json());
        }
        room.peers.put(userId, peer);
        peers.put(client.getSessionId(), peer);
    }

    /**
     * publish [{extensionId, audio, video, attributes, ...}, url] → ack [0, streamId], then
     * onAddStream {id, extensionId, audio, video, attributes} to everyone (the publisher too). A
     * stream of the same extension id is replaced.
     */
    private void publish(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer peer = joined(client, ack);
        if (peer == null) {
            return;
        }
        Map<String, Object> options = map(arg(args, 0));
        String extensionId = options.containsKey("extensionId") ? string(options.get("extensionId")) : peer.id;
        for (Map<String, Object> stream : new ArrayList<>(peer.room.streams.values())) {
            if (extensionId.equals(stream.get("extensionId"))) {
                removeStream(peer.room, (Long) stream.get("id"));
            }
        }
        long id = state.newStreamId();
        Map<String, Object> stream = object("id", id);
        stream.put("extensionId", extensionId);
        stream.put("peerId", peer.id);
        stream.put("audio", options.containsKey("audio") ? options.get("audio") : true);
        stream.put("video", options.containsKey("video") ? options.get("video") : true);
        for (String key : new String[] {"screen", "data", "state"}) {
            if (options.containsKey(key)) {
                stream.put(key, options.get(key));
            }
        }
        stream.put("attributes", new LinkedHashMap<>(map(options.get("attributes"))));
        if (arg(args, 1) instanceof String) {
            stream.put("url", arg(args, 1));
        }
        peer.room.streams.put(id, stream);
        ack.sendAckData(0, id);
        for (Peer to : peer.room.peers.values()) {
            to.client.sendEvent("onAddStream", copy(stream));
        }
    }

    /** unpublish [streamId] → ack [0, true]; everyone gets onRemoveStream {id}. */
    private void unpublish(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer peer = joined(client, ack);
        if (peer == null) {
            return;
        }
        Long id = streamId(arg(args, 0));
        Map<String, Object> stream = id == null ? null : peer.room.streams.get(id);
        if (stream == null || !peer.id.equals(stream.get("peerId"))) {
            ack.sendAckData(2, "No such stream of yours.");
            return;
        }
        ack.sendAckData(0, true);
        removeStream(peer.room, id);
    }

    /** subscribe [{streamId, audio, video}] → ack [0, true], or [2, text] for an unknown stream. */
    private void subscribe(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer peer = joined(client, ack);
        if (peer == null) {
            return;
        }
        Long id = streamId(map(arg(args, 0)).get("streamId"));
        if (id == null || !peer.room.streams.containsKey(id)) {
            ack.sendAckData(2, "No such stream.");
            return;
        }
        ack.sendAckData(0, true);
    }

    /** unsubscribe [streamId] → ack [0, true]. */
    private void unsubscribe(SocketIOClient client, List<Object> args, AckRequest ack) {
        if (joined(client, ack) != null) {
            ack.sendAckData(0, true);
        }
    }

    /**
     * signaling_message [{streamId, msg: {type: "offer", sdp}}] → signaling_message_mediaserver
     * {streamId, mess: {type: "answer", sdp}} and then {streamId, mess: {type: "ready"}} to the
     * sender. Candidates and stream updates are taken without an answer.
     */
    private void signalingMessage(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer peer = joined(client, ack);
        if (peer == null) {
            return;
        }
        Map<String, Object> message = map(arg(args, 0));
        Map<String, Object> body = map(message.get("msg"));
        Long id = streamId(message.get("streamId"));
        if (!"offer".equals(body.get("type")) || id == null || !peer.room.streams.containsKey(id)) {
            return;
        }
        Map<String, Object> answer = object("type", "answer");
        answer.put("sdp", answerSdp(string(body.get("sdp"))));
        Map<String, Object> reply = object("streamId", String.valueOf(id));
        reply.put("mess", answer);
        client.sendEvent("signaling_message_mediaserver", reply);
        Map<String, Object> ready = object("streamId", String.valueOf(id));
        ready.put("mess", object("type", "ready"));
        client.sendEvent("signaling_message_mediaserver", ready);
    }

    /**
     * setProperty [{id: peerId | {ids: [..]} | {roles: [..]}, toID, properties}]: stores the
     * properties on each target user and sends setProperty {id: target, fromID: sender, properties}
     * to the toID audience ("__all" includes the sender).
     */
    private void setProperty(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer sender = joined(client, ack);
        if (sender == null) {
            return;
        }
        Map<String, Object> change = map(arg(args, 0));
        Map<String, Object> properties = map(change.get("properties"));
        List<Peer> targets = new ArrayList<>();
        Object id = change.get("id");
        if (id instanceof Map) {
            List<?> ids = list(((Map<?, ?>) id).get("ids"));
            List<?> roles = list(((Map<?, ?>) id).get("roles"));
            for (Peer peer : sender.room.peers.values()) {
                if (ids.contains(peer.id) || containsNumber(roles, peer.role())) {
                    targets.add(peer);
                }
            }
        } else if (sender.room.peers.containsKey(string(id))) {
            targets.add(sender.room.peers.get(string(id)));
        }
        for (Peer target : targets) {
            target.properties.putAll(properties);
            Map<String, Object> event = object("id", target.id);
            event.put("fromID", sender.id);
            event.put("properties", properties);
            for (Peer to : audience(sender.room, sender, change.get("toID"))) {
                to.client.sendEvent("setProperty", event);
            }
        }
    }

    /**
     * pubMsg [{name, id, toID, data, do_not_save?, associatedMsgID?, associatedUserID?, ...}]: saved
     * under its id unless do_not_save is there, and sent as pubMsg {..., fromID, ts, seq} to toID.
     */
    private void pubMsg(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer sender = joined(client, ack);
        if (sender == null) {
            return;
        }
        Map<String, Object> message = new LinkedHashMap<>(map(arg(args, 0)));
        String id = string(message.get("id"));
        if (id == null || id.isEmpty()) {
            ack.sendAckData(3, "The message id is missing.");
            return;
        }
        boolean save = message.remove("do_not_save") == null;
        message.put("fromID", sender.id);
        message.put("ts", seconds());
        message.put("seq", ++sender.room.seq);
        if (save) {
            sender.room.messages.remove(id);
            sender.room.messages.put(id, message);
        }
        for (Peer to : audience(sender.room, sender, message.get("toID"))) {
            to.client.sendEvent("pubMsg", message);
        }
    }

    /**
     * delMsg [{name, id, toID, data}]: drops the saved message (and those associated with it) and
     * sends delMsg {..., fromID, ts} to toID.
     */
    private void delMsg(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer sender = joined(client, ack);
        if (sender == null) {
            return;
        }
        Map<String, Object> message = new LinkedHashMap<>(map(arg(args, 0)));
        message.put("fromID", sender.id);
        message.put("ts", seconds());
        deleteMessage(sender.room, message, audience(sender.room, sender, message.get("toID")));
    }

    /**
     * sendMessage [{message: "<JSON text>", toID?, isToSender?}] → sendMessage {fromID, message,
     * nickname, role, ts} to toID (default "__all"; a user id plus the sender when isToSender).
     */
    private void sendMessage(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer sender = joined(client, ack);
        if (sender == null) {
            return;
        }
        Map<String, Object> chat = map(arg(args, 0));
        Map<String, Object> event = object("fromID", sender.id);
        event.put("message", chat.get("message"));
        event.put("nickname", sender.properties.get("nickname"));
        event.put("role", sender.role());
        event.put("ts", seconds());
        List<Peer> to = audience(sender.room, sender, chat.get("toID"));
        if (Boolean.TRUE.equals(chat.get("isToSender")) && !to.contains(sender)) {
            to.add(sender);
        }
        for (Peer peer : to) {
            peer.client.sendEvent("sendMessage", event);
        }
    }

    /** evictParticipant [{id, reason?}]: the user gets participantEvicted {reason} and is out of the room. */
    private void evictParticipant(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer sender = joined(client, ack);
        if (sender == null) {
            return;
        }
        Map<String, Object> evict = map(arg(args, 0));
        Peer target = sender.room.peers.get(string(evict.get("id")));
        if (target == null) {
            ack.sendAckData(4, "No such user.");
            return;
        }
        Object reason = evict.get("reason");
        target.client.sendEvent("participantEvicted", object("reason", reason instanceof Number ? reason : 0));
        leave(target);
    }

    /**
     * controlmedia [streamId, {type: "seek", pos} | {type: "pause", pause}]: updates the shared
     * media stream's attributes and sends onUpdateAttributeStream {id, attrs} to everyone.
     */
    private void controlMedia(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer sender = joined(client, ack);
        if (sender == null) {
            return;
        }
        Long id = streamId(arg(args, 0));
        Map<String, Object> stream = id == null ? null : sender.room.streams.get(id);
        if (stream == null) {
            ack.sendAckData(2, "No such stream.");
            return;
        }
        Map<String, Object> control = map(arg(args, 1));
        @SuppressWarnings("unchecked")
        Map<String, Object> attributes = (Map<String, Object>) stream.get("attributes");
        if ("seek".equals(control.get("type"))) {
            attributes.put("position", control.get("pos"));
        } else if ("pause".equals(control.get("type"))) {
            attributes.put("pause", control.get("pause"));
        }
        attributes.put("type", "media");
        Map<String, Object> event = object("id", id);
        event.put("attrs", new LinkedHashMap<>(attributes));
        for (Peer to : sender.room.peers.values()) {
            to.client.sendEvent("onUpdateAttributeStream", event);
        }
    }

    /** startRecordStream / stopRecordStream [{streamId}] → ack [0, "<file name>"]. */
    private void recordStream(SocketIOClient client, List<Object> args, AckRequest ack) {
        Peer peer = joined(client, ack);
        if (peer == null) {
            return;
        }
        Long id = streamId(map(arg(args, 0)).get("streamId"));
        if (id == null || !peer.room.streams.containsKey(id)) {
            ack.sendAckData(2, "No such stream.");
            return;
        }
        // Only a file name comes back and nothing is recorded here, whereas a server that records
        // would write the stream to a file.
        ack.sendAckData(0, "record-" + peer.room.serial + "-" + id + ".mp4");
    }

    // ---------------------------------------------------------------------------------------------
    // Room changes

    /**
     * Takes the user out of its room: its streams go (onRemoveStream), messages tied to it go
     * (delMsg), the others get participantLeft "<peerId>". The last one out ends the room's session.
     */
    private void leave(Peer peer) {
        Room room = peer.room;
        peers.remove(peer.client.getSessionId());
        if (room.peers.get(peer.id) != peer) {
            return;
        }
        room.peers.remove(peer.id);
        for (Map<String, Object> stream : new ArrayList<>(room.streams.values())) {
            if (peer.id.equals(stream.get("peerId"))) {
                removeStream(room, (Long) stream.get("id"));
            }
        }
        for (Map<String, Object> message : new ArrayList<>(room.messages.values())) {
            if (peer.id.equals(message.get("associatedUserID")) && room.messages.containsValue(message)) {
                Map<String, Object> gone = new LinkedHashMap<>(message);
                gone.put("ts", seconds());
                deleteMessage(room, gone, new ArrayList<>(room.peers.values()));
            }
        }
        for (Peer other : room.peers.values()) {
            other.client.sendEvent("participantLeft", peer.id);
        }
        if (room.peers.isEmpty()) {
            room.messages.clear();
            room.streams.clear();
            room.seq = 0;
        }
    }

    private void removeStream(Room room, Long id) {
        if (room.streams.remove(id) == null) {
            return;
        }
        for (Peer to : room.peers.values()) {
            to.client.sendEvent("onRemoveStream", object("id", id));
        }
    }

    /** Drops a saved message and, in turn, the messages associated with it; tells the audience. */
    private void deleteMessage(Room room, Map<String, Object> message, Collection<Peer> audience) {
        String id = string(message.get("id"));
        room.messages.remove(id);
        for (Peer to : audience) {
            to.client.sendEvent("delMsg", message);
        }
        for (Map<String, Object> other : new ArrayList<>(room.messages.values())) {
            if (id != null && id.equals(other.get("associatedMsgID")) && room.messages.containsValue(other)) {
                Map<String, Object> gone = new LinkedHashMap<>(other);
                gone.put("ts", seconds());
                deleteMessage(room, gone, audience(room, null, other.get("toID")));
            }
        }
    }

    /** The users toID names: "__all", "__allExceptSender", "__allSuperUsers" (roles 0, 1), "__none", a user id. */
    private static List<Peer> audience(Room room, Peer sender, Object toID) {
        String to = toID == null ? "__all" : String.valueOf(toID);
        List<Peer> list = new ArrayList<>();
        for (Peer peer : room.peers.values()) {
            boolean in;
            switch (to) {
                case "__all":
                    in = true;
                    break;
                case "__allExceptSender":
                    in = peer != sender;
                    break;
                case "__allSuperUsers":
                    in = peer.role() == 0 || peer.role() == 1;
                    break;
                case "__none":
                    in = false;
                    break;
                default:
                    in = peer.id.equals(to);
                    break;
            }
            if (in) {
                list.add(peer);
            }
        }
        return list;
    }

    /** The joined user of this connection, or null after acking [2, text]. */
    private Peer joined(SocketIOClient client, AckRequest ack) {
        Peer peer = peers.get(client.getSessionId());
        if (peer == null) {
            ack.sendAckData(2, "Not in a room.");
        }
        return peer;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /** An answer to an offer: the offer's SDP with the roles turned around. */
    private static String answerSdp(String offer) {
        if (offer == null) {
            return "v=0\r\n";
        }
        // The answer reuses the offer's own SDP and only swaps the setup role and the
        // sendonly/recvonly directions. A real WebRTC answerer puts its own ICE credentials and
        // certificate fingerprint in its answer, so this answer hands the client back its own.
        return offer.replace("a=setup:actpass", "a=setup:active")
                .replace("a=sendonly", "a=@recvonly").replace("a=recvonly", "a=sendonly")
                .replace("a=@recvonly", "a=recvonly");
    }

    private static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static Object arg(List<Object> args, int index) {
        return args.size() > index ? args.get(index) : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    private static String string(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static boolean containsNumber(List<?> values, int number) {
        for (Object value : values) {
            if (value instanceof Number && ((Number) value).intValue() == number) {
                return true;
            }
        }
        return false;
    }

    /** A stream id sent as a number or as its decimal text. */
    private static Long streamId(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A stream's JSON with its own attributes map: events are encoded later on netty's threads, so
     * they must not share maps that change afterwards.
     */
    private static Map<String, Object> copy(Map<String, Object> stream) {
        Map<String, Object> json = new LinkedHashMap<>(stream);
        json.put("attributes", new LinkedHashMap<>(map(stream.get("attributes"))));
        return json;
    }

    private static Map<String, Object> object(String key, Object value) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put(key, value);
        return object;
    }

    // ---------------------------------------------------------------------------------------------
    // netty-socketio with daemon threads (its defaults would keep the JVM alive)

    private static final class Server extends SocketIOServer {
        Server(Configuration config) {
            super(config);
            setPipelineFactory(new Pipeline());
        }

        @Override
        protected void initGroups() {
            set(SocketIOServer.class, this, "bossGroup", new NioEventLoopGroup(1, new DefaultThreadFactory("room-signal-boss", true)));
            set(SocketIOServer.class, this, "workerGroup", new NioEventLoopGroup(2, new DefaultThreadFactory("room-signal", true)));
        }
    }

    private static final class Pipeline extends SocketIOChannelInitializer {
        Pipeline() {
            set(SocketIOChannelInitializer.class, this, "scheduler",
                    new HashedWheelTimeoutScheduler(new DefaultThreadFactory("room-signal-timer", true)));
        }
    }

    private static void set(Class<?> owner, Object target, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
