/*
 * Contract for a bitmap cache keyed by string: store, look up, remove and list keys.
 */
package cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface ImageCache {
    boolean put(String s, Bitmap bmp);

    void clear();

    Bitmap get(String s);

    Bitmap remove(String s);

    Collection<String> keys();
}
