/*
 * Supplies fixed HTTPS hosts by overriding the URL getters of ApiUrls, giving one subdomain per
 * service, a bare host for the root API and a separate host for app web pages.
 */
package app.config6;

public class ReleaseApiUrls extends ApiUrls {
    @Override
    public String courseApiUrl() {
        return "https://course.api.example";
    }

    @Override
    public String shopApiUrl() {
        return "https://shop.api.example";
    }

    @Override
    public String statusApiUrl() {
        return "https://status.api.example";
    }

    @Override
    public String teacherApiUrl() {
        return "https://teacher.api.example";
    }

    @Override
    public String rootApiUrl() {
        return "https://api.example";
    }

    @Override
    public String userApiUrl() {
        return "https://user.api.example";
    }

    @Override
    public String appBaseUrl() {
        return "https://app.example";
    }
}
