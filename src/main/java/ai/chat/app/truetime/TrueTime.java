package ai.chat.app.truetime;

import android.os.SystemClock;

import app.util.PrefsProvider;

/**
 * Trusted time from the last network time sync kept in the app's preferences: the synced time
 * plus the uptime since. Not synced, or synced before the last reboot, gives 0.
 */
public final class TrueTime {
    private TrueTime() {
    }

    public static long nowMillis() {
        TrueTimeCallback cache = PrefsProvider.getAppPrefs();
        long sntpTime = cache.getCachedSntpTime();
        long uptime = cache.getCachedDeviceUptime();
        long now = SystemClock.elapsedRealtime();
        if (sntpTime <= 0 || uptime <= 0 || now < uptime) {
            return 0;
        }
        return sntpTime + (now - uptime);
    }

    public static void reset() {
        PrefsProvider.getAppPrefs().clearCache();
    }
}
