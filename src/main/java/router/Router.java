/*
 * A single shared instance that forwards route building and service lookup to the ARouter
 * singleton.
 */
package router;

import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The app's entry to ARouter: builds postcards for route paths and looks up services.
 */
public class Router {

    private static final Router instance = new Router();

    public static Router getInstance() {
        return instance;
    }

    /**
     * Alias of getInstance; both return the same instance.
     */
    public static Router getRouter() {
        return instance;
    }

    public Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }

    public Postcard build(Uri uri) {
        return ARouter.getInstance().build(uri);
    }

    public <T> T navigation(Class<? extends T> service) {
        return ARouter.getInstance().navigation(service);
    }

    /**
     * Alias of navigation, which passes the class to ARouter and returns its answer.
     */
    public <T> T getService(Class<? extends T> service) {
        return navigation(service);
    }
}
