/*
 * Holds the current Android Context and hands it to each registered listener, both on every attach
 * and at registration for listeners arriving after one.
 */
package app.context;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextBroadcaster {
    private final Set<ContextListener> listeners = new CopyOnWriteArraySet<>();
    private volatile Context context;

    /**
     * Synchronized with attachContext so registration and attach cannot interleave, and a new
     * listener never misses a context already set.
     */
    public synchronized void addListener(ContextListener listener) {
        if (context != null)
            listener.onContextAttached(context);
        listeners.add(listener);
    }

    public synchronized void attachContext(Context context) {
        this.context = context;
        for (ContextListener listener : listeners)
            listener.onContextAttached(context);
    }

    public void detachContext() {
        context = null;
    }
}
