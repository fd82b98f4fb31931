package app.gms;

import android.os.Bundle;

/**
 * Host of lifecycle callbacks: its state counts the lifecycle steps reached (0 none, 1 created,
 * 2 started, 3 resumed, 4 stopped, 5 destroyed) and it keeps the bundle it was created with.
 */
public class LifecycleHost {
    int state;
    Bundle savedBundle;

    static int getState(LifecycleHost host) {
        return host.state;
    }

    static Bundle getSavedBundle(LifecycleHost host) {
        return host.savedBundle;
    }
}
