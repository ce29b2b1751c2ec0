/*
 * Writes route settings into the wrapped HttpParams under the RouteParams keys: the default proxy,
 * the local address to bind, and a forced route. Each setter replaces any earlier value for its
 * key.
 */
package net.jalvovia.params;

import java.net.InetAddress;

import cz.msebera.android.httpclient.params.HttpAbstractParamBean;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.annotation.NotThreadSafe;

/**
 * Convenience methods for accessing HTTP route parameters.
 *
 */
@Deprecated
@NotThreadSafe
public class RouteParamBean extends HttpAbstractParamBean{

    public RouteParamBean (final HttpParams params) {
        super(params);
    }

    public void setDefaultProxy(final HttpHost proxy) {
        params.setParameter(RouteParams.DEFAULT_PROXY, proxy);
    }

    public void setLocalAddress(final InetAddress address) {
        params.setParameter(RouteParams.LOCAL_ADDRESS, address);
    }

    /**
     * Stores a complete HttpRoute under FORCED_ROUTE, apart from the proxy and local address
     * settings.
     */
    public void setForcedRoute(final HttpRoute route) {
        params.setParameter(RouteParams.FORCED_ROUTE, route);
    }

}
