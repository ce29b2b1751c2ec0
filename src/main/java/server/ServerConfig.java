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

    static ApiUrls select(final String base) {
        if (base == null || base.isEmpty()) {
            return new ReleaseApiUrls();
        }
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
