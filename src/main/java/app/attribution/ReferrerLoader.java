/*
 * Starts install attribution lookups chosen by distribution channel. load sends Google and OEM
 * channels to the Play referrer provider, while the Huawei channel first tries to construct an HMS
 * referrer class by name and then also runs the Play provider; other channels do nothing.
 * loadWithCallbacks adapts the public ReferrerResultCallback to the internal ReferrerCallback, and
 * loadProvider creates InstallReferrerProvider and starts both its referrer connection and its
 * advertising ID fetch.
 */
package app.attribution;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import app.device.AppInfo;

public final class ReferrerLoader {

    public interface ReferrerCallback {
        void onReferrer(HashMap referrerMap);
        void onAdvertisingId(String adid, boolean limitAdTracking);
    }

    interface ReferrerProvider {
        void startConnection(Context context, ReferrerCallback callback);
        void fetchReferrer(Context context, ReferrerCallback callback);
    }

    interface ReferrerFallback {
    }

    private final Context context;

    public ReferrerLoader(Context context) {
        this.context = context;
    }

    public void load(ReferrerResultCallback callback) {
        // Google and OEM are checked first, so a channel matching one of them never takes the
        // Huawei branch.
        if (AppInfo.isGoogleChannel() || AppInfo.isOemChannel()) {
            loadWithCallbacks(callback);
        } else if (AppInfo.isHuaweiChannel()) {
            loadHmsFallback(callback);
            loadWithCallbacks(callback);
        }
    }

    private void loadWithCallbacks(final ReferrerResultCallback callback) {
        // With a null result callback the lookup still runs, but both results are dropped.
        loadProvider(new ReferrerCallback() {
            @Override
            public void onReferrer(HashMap referrerMap) {
                if (callback != null) {
                    callback.onReferrer(referrerMap);
                }
            }
            @Override
            public void onAdvertisingId(String adid, boolean limitAdTracking) {
                if (callback != null) {
                    callback.onAdvertisingId(adid, limitAdTracking);
                }
            }
        });
    }

    private void loadProvider(ReferrerCallback callback) {
        if (callback == null || context == null) {
            return;
        }
        Object instance;
        try {
            // Any failure to construct the provider returns silently with nothing fetched.
            instance = InstallReferrerProvider.class.getDeclaredConstructor().newInstance();
        } catch (Exception ignored) {
            return;
        }
        if (instance instanceof ReferrerProvider) {
            ReferrerProvider provider = (ReferrerProvider) instance;
            // Both calls return at once; results arrive later on worker threads.
            provider.startConnection(context, callback);
            provider.fetchReferrer(context, callback);
        }
    }

    private void loadHmsFallback(ReferrerResultCallback callback) {
        tryHmsReferrer(new ReferrerFallback() {
        });
    }

    private void tryHmsReferrer(ReferrerFallback callback) {
        // Loaded by name; any failure is ignored
        try {
            // A missing class, a missing public no-arg constructor or a throwing constructor all
            // end in the empty catch.
            Class<?> referrerHmsClass = Class.forName("com.pelnoren.chunk.app.tools.referrer.ReferrerHMSCore");
            Constructor<?> constructor = referrerHmsClass.getConstructor();
            constructor.newInstance();
        } catch (Exception ignored) {
        }
    }

    public interface ReferrerResultCallback {
        void onReferrer(HashMap referrerMap);
        void onAdvertisingId(String adid, boolean limitAdTracking);
    }
}
