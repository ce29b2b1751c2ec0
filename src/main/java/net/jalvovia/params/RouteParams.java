package net.jalvovia.params;

/**
 * Keys only. LOCAL_ADDRESS expects an InetAddress, and RouteParamBean stores a proxy and a route
 * under the other two.
 */
@Deprecated
public interface RouteParams {

    /**
     * Parameter for the default proxy host.
     *
     */
    public static final String DEFAULT_PROXY = "http.route.default-proxy";

    /**
     * Parameter for the local address to bind to.
     *                  <p>
     *                  This parameter expects a value of type {@link java.net.InetAddress}.
     *
     */
    public static final String LOCAL_ADDRESS = "http.route.local-address";

    /**
     * Parameter for a forced route.
     *
     */
    public static final String FORCED_ROUTE = "http.route.forced-route";

}
