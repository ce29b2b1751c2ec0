/*
 * Implements the proxy plugin contract with no behavior: init does nothing and interceptRequest
 * returns null rather than a builder.
 */
package app.defaults;

import android.content.Context;

import okhttp3.OkHttpClient;

import app.plugin.ProxyPlugin;

public class EmptyInitializer implements ProxyPlugin {

    @Override
    public void init(Context context) {

    }

    @Override
    public OkHttpClient.Builder interceptRequest(OkHttpClient.Builder interceptor) {
        return null;
    }
}
