package app.util;

import android.os.SystemClock;

import ai.chat.sky.R;

/**
 * Back on the main screen: the first press says how to leave, a second one within two seconds
 * closes every activity of the app.
 */
public final class AppExitHelper {
    public static final AppExitHelper INSTANCE = new AppExitHelper();
    private static final long EXIT_WINDOW_MILLIS = 2000L;

    private long lastPress;

    private AppExitHelper() {
    }

    public void handleBackPressed() {
        long now = SystemClock.uptimeMillis();
        if (lastPress != 0 && now - lastPress <= EXIT_WINDOW_MILLIS) {
            lastPress = 0;
            ForegroundTracker.finishAllActivities();
        } else {
            lastPress = now;
            CommonToast.showResource(R.string.exit_hint);
        }
    }
}
