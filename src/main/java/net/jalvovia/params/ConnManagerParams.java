package net.jalvovia.params;

/**
 * Keys only. The value type differs per key: Long for the timeout, PerRouteLimit per route,
 * Integer for the total.
 */
@Deprecated
public interface ConnManagerParams {

    /**
     * Defines the connection manager timeout.
     * <p>
     * This parameter expects a value of type {@link Long}.
     *
     */
    public static final String CONN_MANAGER_TIMEOUT = "http.conn-manager.timeout";

    /**
     * Defines the maximum number of connections allowed per host route.
     * <p>
     * This parameter expects a value of type {@link PerRouteLimit}.
     *
     */
    public static final String CONN_MANAGER_MAX_PER_ROUTE = "http.conn-manager.max-per-route";

    /**
     * Defines the maximum number of connections allowed overall.
     * <p>
     * This parameter expects a value of type {@link Integer}.
     *
     */
    public static final String CONN_MANAGER_MAX_TOTAL = "http.conn-manager.max-total";

}
