/*
 * A strategy that picks an HttpRoute for a request from a proxy host and an HttpContext,
 * signalling failure with HttpException.
 */
package app.route;

import cz.msebera.android.httpclient.HttpException;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.protocol.HttpContext;

public interface ConnectionFactory {

    HttpRoute openConnection(HttpHost proxyHost, HttpRequest context, HttpContext params) throws HttpException;
}
