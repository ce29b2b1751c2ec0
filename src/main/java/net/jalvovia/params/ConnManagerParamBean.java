/*
 * Writes connection-manager settings into the wrapped HttpParams under the ConnManagerParams keys.
 * Each setter overwrites one key, and no value is checked here.
 */
package net.jalvovia.params;

import cz.msebera.android.httpclient.params.HttpAbstractParamBean;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.annotation.NotThreadSafe;

@Deprecated
@NotThreadSafe
public class ConnManagerParamBean extends HttpAbstractParamBean {

    public ConnManagerParamBean (final HttpParams params) {
        super(params);
    }

    public void setConnectionTimeout(final long timeout) {
        params.setLongParameter(ConnManagerParams.CONN_MANAGER_TIMEOUT, timeout);
    }

    public void setMaxTotal(final int maxConnectionsTotal) {
        params.setIntParameter(ConnManagerParams.CONN_MANAGER_MAX_TOTAL, maxConnectionsTotal);
    }

    /**
     * Stores the PerRouteLimit object under CONN_MANAGER_MAX_PER_ROUTE, where a reader can ask it
     * for each route's limit.
     */
    public void setMaxPerRoute(final PerRouteLimit  connPerRoute) {
        params.setParameter(ConnManagerParams.CONN_MANAGER_MAX_PER_ROUTE, connPerRoute);
    }

}
