/*
 * Picks the server addresses once, when the class loads, from two system properties. urls uses the
 * hydrus.api.base value for every API host or falls back to ReleaseApiUrls, and the room fields
 * are overwritten from hydrus.room.base. Changing a property later has no effect unless the public
 * fields are reassigned.
 */
package server;

import app.config6.ApiUrls;
import app.config6.ReleaseApiUrls;

/**
 * The backend the app talks to: the release hosts, or, when the system property
 * "hydrus.api.base" names a base URL (a server on this machine, say), that URL for every host.
 */
public class ServerConfig {

    public static final String BASE_URL_PROPERTY = "hydrus.api.base";

    public static ApiUrls urls = select(System.getProperty(BASE_URL_PROPERTY));

    /** A base URL such as "http://127.0.0.1:8080" for the class room's enter-room host. */
    public static final String ROOM_BASE_PROPERTY = "hydrus.room.base";

    /** The class room's host, port and scheme: the release host, or the ROOM_BASE_PROPERTY URL. */
    public static String roomHost = "api.quavero.net";
    public static int roomPort = 443;
    public static boolean roomSecure = true;

    static {
        // Runs after the room field initializers because static initialization follows textual
        // order; placed above them, its values would be replaced by the release defaults.
        selectRoom(System.getProperty(ROOM_BASE_PROPERTY));
    }

    /** Sets roomHost, roomPort and roomSecure from a base URL; null or empty keeps the release host. */
    static void selectRoom(String base) {
        if (base == null || base.isEmpty()) {
            return;
        }
        // A malformed base throws IllegalArgumentException here, which during class loading
        // becomes ExceptionInInitializerError.
        java.net.URI uri = java.net.URI.create(base);
        roomSecure = "https".equalsIgnoreCase(uri.getScheme());
        roomHost = uri.getHost();
        // With no explicit port, the scheme's default is used: an https base gets 443, and any
        // other scheme gets 80.
        roomPort = uri.getPort() != -1 ? uri.getPort() : (roomSecure ? 443 : 80);
    }

    static ApiUrls select(final String base) {
        if (base == null || base.isEmpty()) {
            return new ReleaseApiUrls();
        }
        // One trailing slash is dropped so that every accessor returns the bare base; a base
        // ending in two slashes keeps one.
        final String url = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return new ApiUrls() {
            public String rootApiUrl() { return url; }
            public String userApiUrl() { return url; }
            public String teacherApiUrl() { return url; }
            public String shopApiUrl() { return url; }
            public String statusApiUrl() { return url; }
            public String courseApiUrl() { return url; }
            public String appBaseUrl() { return url; }
        };
    }
}
