package app.route;

import cz.msebera.android.httpclient.HttpException;

import ha.g_2;

import q8.p_2;
import q8.s_2;

public interface ConnectionFactory {

    /**
     * May throw HttpException instead of returning a route.
     */
    HttpRoute openConnection(p_2 proxyHost, s_2 context, g_2 params) throws HttpException;
}
