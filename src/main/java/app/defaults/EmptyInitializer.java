package app.defaults;

import android.content.Context;

import app.net.JsonUtil;
import app.plugin.ProxyPlugin;

/**
 * No-op ProxyPlugin: init does nothing, and interceptRequest returns null.
 */
public class EmptyInitializer implements ProxyPlugin {

    @Override
    public void init(Context context) {

    }

    @Override
    public JsonUtil.Interceptor2 interceptRequest(JsonUtil.Interceptor2 interceptor) {
        return null;
    }
}
