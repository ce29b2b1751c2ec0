/*
 * Keeps a byte-limited list of strongly held bitmaps on top of the reference map from
 * ReferenceMemoryCache. put evicts the entries chosen by the subclass's removeNext until the new
 * bitmap fits. Every bitmap also goes into the reference map, so one too big for the limit is
 * still stored there. currentSize tracks the bytes in the list, as measured by getSize.
 */
package cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.nostra13.universalimageloader.utils.L;

/**
 * 限制了总内存大小的图片缓存 对外提供存取
 * */

public abstract class LimitedMemoryCache extends ReferenceMemoryCache {

    public static final int MAX_SIZE_MB = 16;
    /**
     * This is only a warning threshold; a larger limit is still used.
     */
    public static final int MAX_SIZE_BYTES = MAX_SIZE_MB * 1024 * 1024; // 16 Mb

    public final int sizeLimit;

    public final AtomicInteger currentSize;

    public final List<Bitmap> bitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());

    public LimitedMemoryCache(int sizeLimit) {
        this.sizeLimit = sizeLimit;
        currentSize = new AtomicInteger();
        if (sizeLimit > MAX_SIZE_BYTES) {
            L.w("You set too large memory cache size (more than %1$d Mb)", MAX_SIZE_MB);
        }
    }

    @Override
    public boolean put(String key, Bitmap value) {
        boolean putSuccessfully = false;

        // Try to add value to hard cache
        int valueSize = getSize(value);
        int sizeLimit = getSizeLimit();
        int curCacheSize = currentSize.get();
        // A bitmap at or over the limit skips the list, and put returns false. Example: with a 16
        // MB limit, 14 MB held and a new 4 MB bitmap, 18 exceeds 16. After evicting a 3 MB bitmap,
        // 11 plus 4 fits.
        if (valueSize < sizeLimit) {
            while (curCacheSize + valueSize > sizeLimit) {
                Bitmap removedValue = removeNext();
                // The size is subtracted only if the evicted bitmap was actually in the list.
                if (bitmaps.remove(removedValue)) {
                    curCacheSize = currentSize.addAndGet(-getSize(removedValue));
                }
            }
            bitmaps.add(value);
            currentSize.addAndGet(valueSize);

            putSuccessfully = true;
        }
        // Add value to soft cache
        super.put(key, value);
        return putSuccessfully;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public abstract int getSize(Bitmap value);

    public abstract Bitmap removeNext();

    @Override
    public void clear() {
        bitmaps.clear();
        currentSize.set(0);
        super.clear();
    }

    @Override
    public Bitmap remove(String key) {
        // If the reference was already cleared, value is null and the size count is left
        // unchanged.
        Bitmap value = super.get(key);
        if (value != null) {
            if (bitmaps.remove(value)) {
                currentSize.addAndGet(-getSize(value));
            }
        }
        return super.remove(key);
    }

}
