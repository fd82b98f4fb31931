/*
 * Brings a LifecycleCallback up to its host's current lifecycle state by calling its lifecycle
 * methods in order, once for each threshold that LifecycleHost.getState reaches. For example, a
 * state of 3 gives onCreate, onStart and then onResume, while a state of 5 also adds onStop and
 * onDestroy.
 */
package app.gms;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunnable implements Runnable {

    LifecycleCallbackRunnable(LifecycleHost owner, LifecycleCallback callback, String key) {
        this.owner = owner;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void run() {
        if (LifecycleHost.getState(owner) > 0) {
            // When the host has no saved Bundle, onCreate receives null instead of the sub-bundle
            // stored under key.
            callback.onCreate(LifecycleHost.getSavedBundle(owner) != null ? LifecycleHost.getSavedBundle(owner).getBundle(key) : null);
        }
        if (LifecycleHost.getState(owner) >= 2) {
            callback.onStart();
        }
        if (LifecycleHost.getState(owner) >= 3) {
            callback.onResume();
        }
        if (LifecycleHost.getState(owner) >= 4) {
            callback.onStop();
        }
        if (LifecycleHost.getState(owner) >= 5) {
            callback.onDestroy();
        }
    }

    final LifecycleHost owner;
    final LifecycleCallback callback;
    final String key;

}
