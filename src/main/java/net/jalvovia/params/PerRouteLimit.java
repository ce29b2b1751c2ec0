package net.jalvovia.params;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.route.b_2;
import ja.a_2;
import r8.f_2;

@Deprecated
@f_2
public final class PerRouteLimit implements PerRouteResolver {

    /** The default maximum number of connections allowed per host */
    public static final int DEFAULT_MAX_PER_ROUTE = 2;

    public final ConcurrentHashMap<b_2, Integer> maxPerRouteMap;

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
        this.maxPerRouteMap = new ConcurrentHashMap<b_2, Integer>();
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
    public int getMaxPerRoute(final b_2 route) {
        a_2.a(route, "HTTP route");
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
        a_2.b(defaultMax, "Default max per route");
        this.defaultMaxPerRoute = defaultMax;
    }

    /**
     * Sets maximum number of connections allowed for the given HTTP route.
     *
     * @param route the HTTP route
     * @param max number of connections allowed for the route
     */
    public void setMaxForRoute(final b_2 route, int max)  {
        a_2.a(route, "HTTP route");
        a_2.b(max, "Max per route");
        this.maxPerRouteMap.put(route, max);
    }

    /**
     * Sets maximum number of connections allowed for the given routes.
     *
     * @param maxMap maximum number of connections per route
     */
    public void setMaxPerRouteMap(Map<b_2, Integer> maxMap)    {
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
