/*
 * Declares string keys for HTTP client settings, all under the "http." prefix. They cover the
 * connection-manager factory, redirect handling and limits, authentication, cookie policy, virtual
 * and default host, default headers, and the connection-manager timeout.
 */
package app.http;

@Deprecated
public interface HttpClientParams {
    String connectionManagerFactoryClassName = "http.connection-manager.factory-class-name";

    String handleRedirectsParam = "http.protocol.handle-redirects";
    String rejectRelativeRedirectParam = "http.protocol.reject-relative-redirect";
    /**
     * Only the key name is defined here; the redirect limit itself is whatever value gets stored
     * under it.
     */
    String maxRedirectsParam = "http.protocol.max-redirects";

    String allowCircularRedirectsParam = "http.protocol.allow-circular-redirects";
    String handleAuthenticationParam = "http.protocol.handle-authentication";
    String cookiePolicyParam = "http.protocol.cookie-policy";
    String virtualHostParam = "http.virtual-host";
    String defaultHeadersParam = "http.default-headers";
    String defaultHostParam = "http.default-host";
    String connManagerTimeoutParam = "http.conn-manager.timeout";
}
