package net.jalvovia.params;

import java.net.InetAddress;

import fa.f_2;
import fa.j_2;
import app.route.b_2;
import q8.p_2;
import r8.d_2;

/**
 * Convenience methods for accessing HTTP route parameters.
 *
 */
@Deprecated
@d_2
public class RouteParamBean extends f_2{

    /**
     * Each setter stores its argument under one RouteParams key in the parameters given to this
     * constructor.
     */
    public RouteParamBean (final j_2 params) {
        super(params);
    }

    public void setDefaultProxy(final p_2 proxy) {
        a.a(RouteParams.DEFAULT_PROXY, proxy);
    }

    public void setLocalAddress(final InetAddress address) {
        a.a(RouteParams.LOCAL_ADDRESS, address);
    }

    public void setForcedRoute(final b_2 route) {
        a.a(RouteParams.FORCED_ROUTE, route);
    }

}
