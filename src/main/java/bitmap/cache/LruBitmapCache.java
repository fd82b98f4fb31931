/*
 * Keeps bitmaps in a cache bounded by a byte budget. Entries live in an access-ordered
 * LinkedHashMap, and size holds their total bytes as given by sizeOf. trimToSize evicts the least
 * recently used entries until that total fits a limit, and clear trims to -1 to empty the cache.
 */
package bitmap.cache;

import android.graphics.Bitmap;

import cache.Cache;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LruBitmapCache implements Cache {


    private final int maxSize;
    private final LinkedHashMap map;
    /**
     * Running byte total of the cached bitmaps. trimToSize throws if it goes negative or is
     * nonzero while the map is empty.
     */
    private int size;

    /**
     * maxSize must be positive; it is measured in the same byte units as sizeOf.
     */
    public LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The true flag selects access order, so iteration starts at the least recently accessed
        // entry, which is the one trimToSize evicts first.
        this.map = new LinkedHashMap(0, 0.75F, true);
    }

    private void trimToSize(int maxSize) {
        while (true) {
            String keyToRemove;
            Bitmap valueToRemove;
            // The lock is taken again for each eviction, so other synchronized calls can run
            // between two removals.
            synchronized (this) {
                if (this.size < 0 || this.map.isEmpty() && this.size != 0) {
                    throw new IllegalStateException(this.getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (this.size <= maxSize || this.map.isEmpty()) {
                    return;
                }

                Map.Entry<String, Bitmap> toEvict = (Map.Entry) this.map.entrySet().iterator().next();
                if (toEvict == null) {
                    return;
                }

                keyToRemove = toEvict.getKey();
                valueToRemove = toEvict.getValue();
                this.map.remove(keyToRemove);
                // Subtracts the same byte count sizeOf gives, so a bitmap with 400 row bytes and
                // 300 rows frees 120000.
                this.size -= this.sizeOf(keyToRemove, valueToRemove);
            }
        }
    }

    private int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public void clear() {
        // A size of at least 0 always exceeds -1, so the loop evicts until the map is empty.
        this.trimToSize(-1);
    }

    @Override
    public final synchronized String toString() {
        return String.format(Locale.ENGLISH, "LruCache[maxSize=%d]", this.maxSize);
    }
}
