/*
 * A plugin contract: set up with a Context, then given an OkHttpClient.Builder to adjust,
 * returning the builder to use.
 */
package app.plugin;

import android.content.Context;

import okhttp3.OkHttpClient;

public interface ProxyPlugin {

    /**
     * init plugin
     */
    void init(Context context);

     OkHttpClient.Builder interceptRequest(OkHttpClient.Builder interceptor);
}
