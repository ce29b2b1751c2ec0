package net.jalvovia.params;

import cz.msebera.android.httpclient.conn.routing.HttpRoute;

/**
 * PerRouteLimit implements this and uses its default for routes that have no limit of their own.
 */
@Deprecated
public interface PerRouteResolver {

    /**
     * Determines the maximum number of connections allowed for the given host
     * route.
     *
     * @param route   The host route.
     */
    int getMaxPerRoute(HttpRoute route);

}
