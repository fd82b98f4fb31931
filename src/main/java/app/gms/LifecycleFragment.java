/*
 * Contract for a lifecycle host that starts activities for results, registers callbacks by string
 * key, looks them up or creates them by key and class, and exposes its Activity.
 */
package app.gms;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleFragment {
    void startActivityForResult(Intent intent, int requestCode);

    void registerCallback(String key, LifecycleCallback callback);

    LifecycleCallback getOrCreateCallback(String key, Class type);

    Activity getActivity();
}
