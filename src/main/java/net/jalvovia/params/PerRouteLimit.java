package net.jalvovia.params;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cz.msebera.android.httpclient.annotation.ThreadSafe;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.util.Args;

@Deprecated
@ThreadSafe
public final class PerRouteLimit implements PerRouteResolver {

    /** The default maximum number of connections allowed per host */
    public static final int DEFAULT_MAX_PER_ROUTE = 2;

    public final ConcurrentHashMap<HttpRoute, Integer> maxPerRouteMap;

    public volatile int defaultMaxPerRoute;

    public PerRouteLimit() {
        this(DEFAULT_MAX_PER_ROUTE);
    }

    /**
     * Creates new PerRouteLimit.
     *
     * @param defaultMax the default maximum number of connections allowed for a
     *                   given route
     */
    public PerRouteLimit(int defaultMax) {
        super();
        this.maxPerRouteMap = new ConcurrentHashMap<HttpRoute, Integer>();
        // Goes through the setter so the constructor applies the same check to defaultMax.
        setDefaultMaxPerRoute(defaultMax);
    }

    public int getDefaultMaxPerRoute() {
        return this.defaultMaxPerRoute;
    }

    /**
     * Returns the same value as getDefaultMaxPerRoute.
     */
    public int getDefaultMax() {
        return this.defaultMaxPerRoute;
    }

    /**
     * Return the maximum number of connections allowed.
     *
     * @param route the route for which the maximum should be checked
     */
    @Override
    public int getMaxPerRoute(final HttpRoute route) {
        Args.notNull(route, "HTTP route");
        // A limit set for the route overrides the default. Routes never set get
        // defaultMaxPerRoute.
        Integer m = this.maxPerRouteMap.get(route);
        if (m != null) {
            return m.intValue();
        } else {
            return this.defaultMaxPerRoute;
        }
    }

    /**
     * Sets default maximum number of connections allowed for a given route.
     *
     * @param defaultMax number of connections allowed for a given route
     */
    public void setDefaultMaxPerRoute(int defaultMax)   {
        Args.positive(defaultMax, "Default max per route");
        this.defaultMaxPerRoute = defaultMax;
    }

    /**
     * Sets maximum number of connections allowed for the given HTTP route.
     *
     * @param route the HTTP route
     * @param max number of connections allowed for the route
     */
    public void setMaxForRoute(final HttpRoute route, int max)  {
        Args.notNull(route, "HTTP route");
        Args.positive(max, "Max per route");
        this.maxPerRouteMap.put(route, max);
    }

    /**
     * Sets maximum number of connections allowed for the given routes.
     *
     * @param maxMap maximum number of connections per route
     */
    public void setMaxPerRouteMap(Map<HttpRoute, Integer> maxMap)    {
        // A null map is ignored and keeps the current entries. Any other map replaces them all, so
        // an empty map removes every per-route limit.
        if (maxMap == null) {
            return;
        }
        this.maxPerRouteMap.clear();
        // ConcurrentHashMap rejects null keys and values, so maxMap must contain none.
        this.maxPerRouteMap.putAll(maxMap);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.maxPerRouteMap.toString();
    }

}
