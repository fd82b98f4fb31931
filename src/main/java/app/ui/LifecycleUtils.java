/*
 * Static observe helper that throws NullPointerException on every call.
 */
package app.ui;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleUtils {

    public static final void observe(LifecycleUtils utils, Lifecycle.State state) {
        throw null;
    }
}
