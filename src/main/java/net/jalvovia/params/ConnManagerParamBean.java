package net.jalvovia.params;

import fa.f_2;
import fa.j_2;
import r8.d_2;

@Deprecated
@d_2
public class ConnManagerParamBean extends f_2 {

    public ConnManagerParamBean (final j_2 params) {
        super(params);
    }

    /**
     * The timeout uses a different call than the other setters, matching the Long value this key
     * expects.
     */
    public void setConnectionTimeout(final long timeout) {
        a.b(ConnManagerParams.CONN_MANAGER_TIMEOUT, timeout);
    }

    public void setMaxTotal(final int maxConnectionsTotal) {
        a.a(ConnManagerParams.CONN_MANAGER_MAX_TOTAL, maxConnectionsTotal);
    }

    public void setMaxPerRoute(final PerRouteLimit  connPerRoute) {
        a.a(ConnManagerParams.CONN_MANAGER_MAX_PER_ROUTE, connPerRoute);
    }

}
