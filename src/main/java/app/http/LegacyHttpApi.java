/*
 * Gathers the parameter-name constants of several httpclient interfaces and HttpClientParams into
 * one type, so code can reach all the keys through one name.
 */
package app.http;

import cz.msebera.android.httpclient.auth.params.AuthPNames;
import cz.msebera.android.httpclient.conn.params.ConnConnectionPNames;
import cz.msebera.android.httpclient.conn.params.ConnManagerPNames;
import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import cz.msebera.android.httpclient.cookie.params.CookieSpecPNames;
import cz.msebera.android.httpclient.params.CoreConnectionPNames;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

/**
 * Declares no members of its own; if two parents declared the same field name, referring to it by
 * simple name through this type would not compile.
 */
@Deprecated
public interface LegacyHttpApi
        extends CoreConnectionPNames, CoreProtocolPNames, HttpClientParams, AuthPNames, CookieSpecPNames,
        ConnConnectionPNames, ConnManagerPNames, ConnRoutePNames {
}
