/*
 * Splits a module's start-up into a main-thread part and a background part, and both receive the
 * Application.
 */
package app.init;

import android.app.Application;

/**
 * A module's start-up step, created by MyApplication through reflection (public no-arg
 * constructor). init runs on the main thread in onCreate, initAsync later on a background thread.
 */
public interface AppInitializer {

    void init(Application application);

    void initAsync(Application application);
}
