/*
 * Click listener that separates first clicks from rapid repeats on each view. Every view's last
 * click time and repeat count sit in a weak map, so an entry goes away once its view is collected.
 * A click within the interval of the previous one on the same view goes to onMultiClick instead of
 * onSingleClick.
 */
package app.clicks;

import android.os.SystemClock;
import android.util.Pair;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.WeakHashMap;

public abstract class ThrottledClickListener implements View.OnClickListener {
    public static final Companion Companion = new Companion(null);
    /**
     * The comparison is inclusive, so with the default 500 ms a click exactly 500 ms later still
     * counts as a repeat.
     */
    private final long intervalMillis;
    private final WeakHashMap<View, Pair<Long, Integer>> lastClickTimes;

    public ThrottledClickListener() {
        this(500L);
    }

    public ThrottledClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.lastClickTimes = new WeakHashMap<>();
    }

    /**
     * Kotlin default-argument bridge: when bit 0 of mask is set, 500 ms is used and the passed
     * value is ignored.
     */
    public /* synthetic */ ThrottledClickListener(long intervalMillis, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? 500L : intervalMillis);
    }

    @Override
    public void onClick(View clickedView) {
        Intrinsics.checkNotNullParameter(clickedView, "clickedView");
        // uptimeMillis is not affected by wall-clock changes.
        long now = SystemClock.uptimeMillis();
        Pair<Long, Integer> lastClick = lastClickTimes.get(clickedView);
        // A click within the interval of the previous one counts as a repeat
        if (lastClick != null) {
            Intrinsics.checkNotNullExpressionValue(lastClick.first, "pair.first");
            if (now - lastClick.first <= intervalMillis) {
                // Repeats refresh the timestamp, so clicks at 0, 300 and 600 ms call onSingleClick
                // only once and leave the count at 3.
                lastClickTimes.put(clickedView, new Pair<>(now, lastClick.second + 1));
                onMultiClick();
                return;
            }
        }
        lastClickTimes.put(clickedView, new Pair<>(now, 1));
        onSingleClick(clickedView);
    }

    public abstract void onSingleClick(View view);

    private void onMultiClick() {
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
