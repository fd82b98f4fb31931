/*
 * Keeps one string in a static volatile field backed by app preferences, which are read through
 * getTokenOrDefault and written through setToken. getValue loads it lazily on first use. setValue
 * turns null into an empty string and writes to preferences only when the value differs from the
 * cached one.
 */
package app.network;

import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantLock;

import app.util.PrefsProvider;

public abstract class PrefStringCache {

    private static volatile String cachedValue;

    private static final ReentrantLock valueLock = new ReentrantLock();
    private static final ReentrantLock spareLock = new ReentrantLock();

    public static String getValue() {
        if (cachedValue == null) {
            valueLock.lock();
            try {
                // "" is the default when nothing is stored.
                cachedValue = PrefsProvider.getAppPrefs().getTokenOrDefault("");
            } finally {
                valueLock.unlock();
            }
        }
        return cachedValue;
    }

    /**
     * Stores the value and returns true if it equals the cached one.
     */
    public static boolean setValue(String value) {
        boolean unchanged;

        if (value == null) {
            value = "";
        }

        // cachedValue is still null if getValue was never called, so setting an empty string then
        // counts as a change and is written.
        if (TextUtils.equals(cachedValue, value)) {
            unchanged = true;
        } else {
            // The field is updated before the preferences write, so readers see the new value
            // while it is being saved.
            cachedValue = value;

            valueLock.lock();
            try {
                PrefsProvider.getAppPrefs().setToken(cachedValue);
            } finally {
                valueLock.unlock();
            }

            unchanged = false;
        }

        return unchanged;
    }
}
