/*
 * Wraps an Activity and offers type checks and casts, so callers can learn whether it is also a
 * FragmentActivity before treating it as one.
 */
package app.gms;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A wrapped activity for an Activity or a FragmentActivity.
 */
public class LifecycleActivity {
    private final Object activity;

    public LifecycleActivity(Activity activity) {
        Preconditions.checkNotNull(activity, "Activity must not be null");
        this.activity = activity;
    }

    public final boolean isActivity() {
        return activity instanceof Activity;
    }

    public final boolean isFragmentActivity() {
        return activity instanceof FragmentActivity;
    }

    public final Activity getActivity() {
        return (Activity) activity;
    }

    /**
     * The cast throws ClassCastException when the wrapped object is not a FragmentActivity, so
     * call isFragmentActivity first.
     */
    public final FragmentActivity getFragmentActivity() {
        return (FragmentActivity) activity;
    }
}
