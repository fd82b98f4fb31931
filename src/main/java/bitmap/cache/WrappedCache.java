/*
 * Wraps another Cache together with a Comparator and passes clear straight to the wrapped cache.
 */
package bitmap.cache;

import cache.Cache;

import java.util.Comparator;

public class WrappedCache implements Cache {
    private final Cache delegate;
    private final Comparator comparator;

    public WrappedCache(Cache delegate,Comparator comparator) {
        this.delegate = delegate;
        this.comparator = comparator;

    }

    @Override
    public void clear() {
        this.delegate.clear();
    }
}
