// Stand-in for the room SDK's native WebRTC media engine (camera, microphone, peer connections and renderers can't be had here): keeps the connection and track state, answers offers and answers and reports each second's statistics through its Observer on its own thread.
package com.quavero.media;

import android.content.Context;
import android.content.Intent;

import com.quavero.media.entity.IceState;
import com.quavero.media.entity.RtcStats;
import com.quavero.media.entity.YSAudioInfo;
import com.quavero.media.entity.YSIceCandidate;
import com.quavero.media.entity.YSVideoFrame;
import com.quavero.media.entity.YS_AUDIO_STATE;
import com.quavero.media.entity.YS_VIDEO_STATE;
import com.quavero.room.YSAudioStatsReport;
import com.quavero.room.YSVideoMirrorMode;
import com.quavero.room.YSVideoStatsReport;
import com.quavero.room.bean.YSBaseStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SessionDescription;
import com.yswebrtc.VideoRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The media engine: local capture and one peer connection per published or subscribed stream.
 * Without native WebRTC no media flows and renderers get no frames: an offer is a small SDP text,
 * an answer completes the connection at once, and each second the completed connections report
 * the frames they carry at the set frame rate with nothing lost (an excellent network).
 * Observer calls come on the engine's thread, except onClose.
 */
public class YSMediaEngine {

    /** Mixer source of the microphone. */
    public static final int MIC_SOURCE = 0;

    private static final String CAMERA_NAME = "stand-in front camera";
    /** Audio packets per second (20 ms frames) and the frame rate of received video. */
    private static final int AUDIO_PACKETS = 50;
    private static final int REMOTE_FPS = 15;

    /** The engine's events. */
    public interface Observer {
        void onInitialize();

        boolean onLocalAudioData(byte[] data, int bytesPerSample, int sampleRate, int channels, int frames);

        void onLocalAudioVolume(int volume);

        void onLocalSdpAnswerGenerated(String sdp, String connectionId);

        void onLocalSdpOfferGenerated(String sdp, String connectionId);

        void onPeerConnectionError(String error);

        boolean onRenderVideoFrame(YSVideoFrame frame, String connectionId, int tag);

        void onSendNetState(RtcStats stats);

        void onVideoDeviceStateChanged(String name, int state);

        void onVideoStateChange(String connectionId, YS_VIDEO_STATE state);

        void CameraLost(String msg);

        boolean onAudioData(String connectionId, byte[] data, int bitsPerSample, int sampleRate, int channels, int frames);

        void onAudioStateChange(String connectionId, YS_AUDIO_STATE state);

        void onAudioVolume(String connectionId, int volume);

        boolean onCaptureVideoFrame(VideoRenderer.I420Frame frame);

        void onCapturerStarted();

        void onCapturerStopped();

        void onClose();

        void onFirstVideoFrame(String connectionId, int width, int height, int degrees);

        void onComplete(ArrayList<YSBaseStatsReport> reports, String connectionId, HashMap<String, Object> values);

        void onDetachRendererFromResult(String connectionId, YS_VIDEO_TYPE type);

        void onIceCandidate(YSIceCandidate candidate, String connectionId);

        void onIceStatusChanged(IceState state, String connectionId);
    }

    /** One peer connection. */
    private static final class Connection {
        final String id;
        final boolean local;
        final boolean audio;
        final boolean video;
        String answer;
        volatile IceState state = IceState.NEW;
        long audioPackets;
        long videoPackets;

        Connection(String id, boolean local, boolean audio, boolean video) {
            this.id = id;
            this.local = local;
            this.audio = audio;
            this.video = video;
        }
    }

    private final Observer observer;
    private final ScheduledExecutorService thread;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    /** The renderer attached to each connection id. */
    private final Map<String, Object> renderers = new ConcurrentHashMap<>();

    private String cameraName = CAMERA_NAME;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;
    private boolean firstAudio = true;
    private boolean firstVideo = true;
    private boolean closed;
    private int width;
    private int height;
    private int fps;

    public YSMediaEngine(YSMediaConfiguration configuration, Context context, Observer observer,
                         int videoCodec, boolean disableAgc) {
        this.observer = observer;
        if (configuration != null && configuration.receiverVideoFormat != null) {
            setVideoProfile(configuration.receiverVideoFormat.width, configuration.receiverVideoFormat.height,
                    (int) configuration.receiverVideoFormat.frameRate);
        }
        thread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "YSMediaEngine");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Sets the microphone's audio source (android.media.MediaRecorder.AudioSource). */
    public static void setAudioSource(int source) {
    }

    private void post(Runnable event) {
        synchronized (this) {
            if (closed) {
                return;
            }
            thread.execute(event);
        }
    }

    /** Starts the engine; reports onInitialize, then the statistics each second. */
    public void initialize() {
        post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialize();
            }
        });
        synchronized (this) {
            if (!closed) {
                thread.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        reportStats();
                    }
                }, 1, 1, TimeUnit.SECONDS);
            }
        }
    }

    private void reportStats() {
        for (Connection connection : connections.values()) {
            if (connection.state != IceState.COMPLETED) {
                continue;
            }
            ArrayList<YSBaseStatsReport> reports = new ArrayList<>();
            if (connection.audio) {
                connection.audioPackets += AUDIO_PACKETS;
                YSAudioStatsReport audio = new YSAudioStatsReport();
                audio.totalPackets = connection.audioPackets;
                audio.audio_net_level = YSBaseStatsReport.YS_NET_QUALITY_EXCELLENT;
                reports.add(audio);
            }
            if (connection.video) {
                int frameRate = connection.local ? fps : REMOTE_FPS;
                connection.videoPackets += frameRate;
                YSVideoStatsReport video = new YSVideoStatsReport();
                video.totalPackets = connection.videoPackets;
                video.frameRate = frameRate;
                video.farmeWidth = connection.local ? width : 0;
                video.farmeHeight = connection.local ? height : 0;
                video.video_net_level = YSBaseStatsReport.YS_NET_QUALITY_EXCELLENT;
                reports.add(video);
            }
            if (!reports.isEmpty()) {
                observer.onComplete(reports, connection.id, new HashMap<String, Object>());
            }
        }
        observer.onSendNetState(new RtcStats());
    }

    /** Closes every connection, stops the engine's thread and reports onClose on the caller's thread. */
    public void close() {
        closeAllConnection();
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            thread.shutdown();
        }
        observer.onClose();
    }

    public void setLocalId(String localId) {
    }

    public void startLocalMedia() {
    }

    public void stopLocalMedia() {
    }

    public void startLocalSmallMedia() {
    }

    public void stopLocalSmallMedia() {
    }

    public void startScreenMedia(Intent permissionData) {
    }

    public void stopScreenMedia() {
    }

    public void stopLocalAudioTrack() {
        audioEnabled = false;
    }

    public void enableLocalAudio(boolean enable) {
        audioEnabled = enable;
    }

    public void enableLocalVideo(boolean enable) {
        videoEnabled = enable;
    }

    public void enableLocalSmallAudio(boolean enable) {
    }

    public void enableLocalSmallVideo(boolean enable) {
    }

    public boolean localAudioEnabled() {
        return audioEnabled;
    }

    public boolean localVideoEnabled() {
        return videoEnabled;
    }

    /** The microphone may be used (no device here to refuse it). */
    public boolean audioAuthorized() {
        return true;
    }

    /** The camera may be used (no device here to refuse it). */
    public boolean videoAuthorized() {
        return true;
    }

    public String[] getDeviceNames() {
        return new String[]{CAMERA_NAME};
    }

    public String getCurrentCameraName() {
        return cameraName;
    }

    public void selectCameraPosition(boolean front) {
        cameraName = CAMERA_NAME;
    }

    public void switchCameraByName(String name) {
        for (String device : getDeviceNames()) {
            if (device.equals(name)) {
                cameraName = name;
            }
        }
    }

    public void setVideoProfile(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public void setSmallVideoProfile(int width, int height, int fps) {
    }

    public void setLocalVideoMirrorMode(YSVideoMirrorMode mode) {
    }

    /** Creates the connection and reports its offer. */
    public void generateOffer(final String connectionId, boolean local, boolean audio, boolean video) {
        final Connection connection = new Connection(connectionId, local, audio, video);
        connections.put(connectionId, connection);
        final String sdp = offer(connection);
        post(new Runnable() {
            @Override
            public void run() {
                observer.onLocalSdpOfferGenerated(sdp, connectionId);
            }
        });
    }

    private String offer(Connection connection) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(Math.abs((long) connection.id.hashCode())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        if (connection.audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:audio\r\n")
                    .append(connection.local ? "a=sendonly\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n")
                    .append("a=fmtp:111 minptime=10;useinbandfec=1\r\n");
        }
        if (connection.video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:video\r\n")
                    .append(connection.local ? "a=sendonly\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:96 VP8/90000\r\n");
        }
        return sdp.toString();
    }

    /** Applies the server's answer; the connection completes. */
    public void processAnswer(SessionDescription answer, final String connectionId) {
        final Connection connection = connections.get(connectionId);
        if (connection == null) {
            return;
        }
        connection.answer = answer.description;
        connection.state = IceState.COMPLETED;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onIceStatusChanged(IceState.COMPLETED, connectionId);
            }
        });
    }

    /** Remote candidates are not needed: the connection completes on the answer. */
    public void addRemoteIceCandidate(YSIceCandidate candidate, String connectionId) {
    }

    /** The connection of that id, or null. */
    public Object getConnection(String connectionId) {
        return connectionId == null ? null : connections.get(connectionId);
    }

    public void closeConnection(String connectionId) {
        if (connectionId != null) {
            connections.remove(connectionId);
        }
    }

    /** Closes every connection of a peer (its id and its "peerId:..." connections). */
    public void deleteConnection(String peerId) {
        if (peerId == null) {
            return;
        }
        Iterator<String> it = connections.keySet().iterator();
        while (it.hasNext()) {
            String id = it.next();
            if (id.equals(peerId) || id.startsWith(peerId + ":")) {
                it.remove();
            }
        }
    }

    public void closeAllConnection() {
        connections.clear();
    }

    public void updateVideoTrack(String connectionId) {
    }

    /**
     * Renderers get no frames without media: the engine only keeps which renderer shows which
     * connection; moving and removing them change nothing.
     */
    public void attachRendererToPeer(Object renderer, String connectionId, RendererCommon.ScalingType scalingType, int sourceType) {
        if (renderer != null && connectionId != null) {
            renderers.put(connectionId, renderer);
        }
    }

    /** Detaches the connection's renderer and reports it, with the kind of video its id names. */
    public void detachRendererFromPeer(final String connectionId) {
        if (connectionId == null) {
            return;
        }
        renderers.remove(connectionId);
        final YS_VIDEO_TYPE type = connectionId.endsWith(":screen") ? YS_VIDEO_TYPE.YS_VIDEO_SCREEN
                : connectionId.endsWith(":media") || connectionId.endsWith(":file") ? YS_VIDEO_TYPE.YS_VIDEO_MEDIA
                : YS_VIDEO_TYPE.YS_VIDEO;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onDetachRendererFromResult(connectionId, type);
            }
        });
    }

    public void switchRender(String from, String to) {
    }

    public void removeRender(String connectionId) {
    }

    public void muteAudio(String connectionId) {
    }

    public void setRemoteAudioVolume(String connectionId, double volume) {
    }

    public boolean isFirstAudio() {
        return firstAudio;
    }

    public void setFirstAudio(boolean firstAudio) {
        this.firstAudio = firstAudio;
    }

    public boolean isFirstVideo() {
        return firstVideo;
    }

    public void setFirstVideo(boolean firstVideo) {
        this.firstVideo = firstVideo;
    }

    /** Mixes an audio block into a source; nothing is sent without a connection's media. */
    public void mixerReceiveData(int source, byte[] data, YSAudioInfo info) {
    }

    public void mp3RecorderStartRecord(String path) {
    }

    public void mp3RecorderPause(boolean pause) {
    }

    public void mp3RecorderStopRecord() {
    }
}
