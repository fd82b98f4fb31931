/*
 * Builds the two preference stores on first use from the application context, under the fixed
 * names "cgApp" and "cgUser". BaseApplication.getAppContext must already return a context before
 * either getter is first called.
 */
package app.util;

import ai.chat.app.controller.BaseApplication;

public final class PrefsProvider {

    /**
     * Created when the class loads. No code in this class reads it.
     */
    public static final PrefsProvider instance;
    private static volatile AppPreferences appPrefs;
    private static volatile UserPreferences userPrefs;

    /**
     * Double-checked locking on the class object, together with the volatile field, builds at most
     * one AppPreferences across threads. Later calls return it without taking the lock.
     */
    public final static AppPreferences getAppPrefs() {

        if (null == appPrefs) {
            synchronized (PrefsProvider.class) {
                if (null == appPrefs) {
                    // The new instance is stored in the shared field only after noOp returns, so
                    // other threads never see it before that call finishes.
                    AppPreferences prefs = new AppPreferences(BaseApplication.getAppContext(), "cgApp");
                    prefs.noOp();
                    appPrefs = prefs;
                }
            }
        }
        return appPrefs;
    }

    /**
     * Uses the same lock as getAppPrefs, so the first calls to the two getters wait on each other
     * rather than running at the same time.
     */
    public final static UserPreferences getUserPrefs() {

        if (null == userPrefs) {
            synchronized (PrefsProvider.class) {
                if (null == userPrefs) {
                    userPrefs = new UserPreferences(BaseApplication.getAppContext(), "cgUser");
                }
            }
        }
        return userPrefs;
    }

    static {
        instance = new PrefsProvider();
    }

    private PrefsProvider() {
    }
}
