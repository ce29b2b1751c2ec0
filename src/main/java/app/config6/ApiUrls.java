/*
 * Subclasses supply one backend environment's URLs, and callers append paths that start with "/"
 * to each value.
 */
package app.config6;

/**
 * One set of backend base URLs, each without a trailing slash.
 */
public abstract class ApiUrls {

    public abstract String rootApiUrl();

    public abstract String userApiUrl();

    public abstract String teacherApiUrl();

    public abstract String shopApiUrl();

    public abstract String statusApiUrl();

    public abstract String courseApiUrl();

    public abstract String appBaseUrl();
}
