/*
 * Receives a Context through its single method when one is attached.
 */
package app.context;

import android.content.Context;

public interface ContextListener {
    void onContextAttached(Context context);
}
