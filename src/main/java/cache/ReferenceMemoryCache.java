/*
 * Stores bitmaps in a synchronized map behind references made by the subclass's createReference.
 * The reference type decides when the garbage collector may drop a bitmap; after that, get and
 * remove return null for its key.
 */
package cache;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 引用图片缓存 对外提供存取
 *
 * */

public abstract class ReferenceMemoryCache implements ImageCache {
    public final Map<String, Reference<Bitmap>> references = Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());


    @Override
    public boolean put(String s, Bitmap bitmap) {
        // A second put for the same key replaces the earlier reference.
        references.put(s, createReference(bitmap));
        return true;
    }

    public abstract Reference<Bitmap> createReference(Bitmap value);

    @Override
    public void clear() {
        references.clear();
    }

    @Override
    public Bitmap get(String s) {
        Bitmap result = null;
        Reference<Bitmap> reference = references.get(s);
        if (reference != null) {
            result = reference.get();
        }
        return result;
    }

    @Override
    public Bitmap remove(String s) {
        Reference<Bitmap> bmpRef = references.remove(s);
        return bmpRef == null ? null : bmpRef.get();
    }

    @Override
    public Collection<String> keys() {
        // Iterating a synchronized map's key view needs the map's lock, so the copy is made inside
        // it.
        synchronized (references) {
            return new HashSet<String>(references.keySet());
        }
    }
}
