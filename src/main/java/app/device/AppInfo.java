/*
 * Gathers app and install-attribution details into static fields and a shared cache. initialize
 * reads channel and test-version metadata from the manifest, then package version info, and
 * replaces missing values with fixed defaults. It then calls loadTrackingIds, which seeds the
 * cache from saved preferences and asks ReferrerLoader for referrer and advertising-id results
 * that are written back to preferences. collectTrackingParams flattens the cache into a string
 * map. The channel predicates only read the channel field, so before initialize runs it is empty
 * and each of them returns false.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.attribution.ReferrerLoader;
import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.Logger;
import app.util.PrefsProvider;

public abstract class AppInfo {

    /**
     * Written by the loader callbacks and iterated by collectTrackingParams; its iterators are
     * weakly consistent, so writes during iteration do not throw ConcurrentModificationException.
     */
    private static final ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Copies String entries as they are and Long entries as text, and drops values of any other
     * type; the "referrer" entry is instead split into one referrer_-prefixed key per pair, so "
     * utm_source= ads &utm_medium" yields referrer_utm_source="ads" and referrer_utm_medium="".
     */
    public static HashMap collectTrackingParams() {
        HashMap params = new HashMap(10);
        Iterator it = cache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry != null) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    if (value instanceof String) {
                        if (TextUtils.equals(key, "referrer")) {
                            for (String pair : ((String) value).split("&")) {
                                // A pair with two "=" signs, such as "a=b=c", gives three parts
                                // and is skipped, while "a=" loses its trailing empty part and is
                                // stored with an empty value.
                                String[] parts = pair.split("=");
                                if (parts.length == 2 && parts[0] != null) {
                                    String partValue = "";
                                    if (!TextUtils.isEmpty(parts[1])) {
                                        partValue = parts[1].trim();
                                    }
                                    params.put("referrer_" + parts[0], partValue);
                                } else if (parts.length == 1 && parts[0] != null) {
                                    params.put("referrer_" + parts[0], "");
                                }
                            }
                        } else {
                            params.put(key, value);
                        }
                    } else if (value instanceof Long) {
                        params.put(key, String.valueOf(value));
                    }
                }
            }
        }
        return params;
    }

    public interface InitCallback {
        void onComplete();
    }

    private static String versionName = "";
    private static String sdkVersion = "";
    private static long versionCode = 0L;
    private static String channel = "";
    private static InitStatus initStatus = InitStatus.None;

    /**
     * A null context skips both lookups, so every field gets its default, and loadTrackingIds
     * still runs with that null context.
     */
    public static void initialize(Context context, InitCallback callback) {
        initStatus = InitStatus.Normal;

        String _channel = "";
        String _versionName = null;
        String _sdkVersion = null;
        long _versionCode = 0L;
        PackageManager packageManager = null;
        String packageName = null;
        if (context != null) {
            packageManager = context.getPackageManager();
            packageName = context.getPackageName();
        }
        try {
            if (packageManager != null && !TextUtils.isEmpty(packageName)) {
                ApplicationInfo  appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if(appInfo!=null){
                    // If a lookup throws, whatever was read before it is kept, and the finally
                    // block replaces empty or missing values with play.google.com and 1.0.2.1.
                    _channel = appInfo.metaData.getString("channel");
                    _sdkVersion = appInfo.metaData.getString("testVersionName");
                }
            }
        } catch (Exception e) {
            // fall back to the defaults below
        } finally {
            channel = !TextUtils.isEmpty(_channel) ? _channel : "play.google.com";
            sdkVersion = !TextUtils.isEmpty(_sdkVersion) ? _sdkVersion : "1.0.2.1";
        }

        try {
            PackageInfo packageInfo = null;

            // Skipped for the "google" channel, so that channel always reports versionName 1.0.2
            // and versionCode 16; the default channel play.google.com does not match and is still
            // looked up.
            if (!isGoogleChannel() && packageManager != null && !TextUtils.isEmpty(packageName)) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                _versionName = packageInfo.versionName;
                // getLongVersionCode exists from API 28 (P); older releases only have the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    _versionCode = packageInfo.getLongVersionCode();
                } else {
                    _versionCode = packageInfo.versionCode;
                }
            }

        } catch (Exception e) {
            // fall back to the defaults below
        } finally {
            versionName = !TextUtils.isEmpty(_versionName) ? _versionName : "1.0.2";
            // A real version code of 0 cannot be told apart from a failed lookup and also becomes
            // 16.
            versionCode = _versionCode != 0 ? _versionCode : 16L;
        }


        loadTrackingIds(context, callback);

    }

    /**
     * Preference values enter the cache first, so collectTrackingParams has the last-known ids
     * before the loader answers; loader results then overwrite the same keys.
     */
    private static void loadTrackingIds(Context context, InitCallback callback) {
        AppPreferences prefs = PrefsProvider.getAppPrefs();

        HashMap savedReferrer = prefs.getAppReferrer();
        if (savedReferrer != null && savedReferrer.size() > 0) {
            cache.putAll(savedReferrer);
        }

        String adid = prefs.getAdId();
        if (!TextUtils.isEmpty(adid)) {
            Logger.verboseTagged("AppID", "adid:" + adid + ",isADIDTrackingEnabled:" + prefs.isAdIdLimited() + ",cached");
            cache.put("adid", adid);
            // The limit flag is stored as text because collectTrackingParams keeps only String and
            // Long values.
            cache.put("isLimitAdid", String.valueOf(prefs.isAdIdLimited()));
        }

        String oaid = prefs.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            Logger.verboseTagged("AppID", "oaid:" + oaid + ",isOAIDTrackingEnabled:" + prefs.isOaidLimited() + ",cached");
            cache.put("oaid", oaid);
            cache.put("isLimitOaid", String.valueOf(prefs.isOaidLimited()));
        }

        ReferrerLoader referrerLoader = new ReferrerLoader(context);
        referrerLoader.load(new ReferrerLoader.ReferrerResultCallback() {

            @Override
            public void onReferrer(HashMap referrerParams) {
                if (referrerParams != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) referrerParams.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && value != null) {
                            // Null keys and values are skipped because ConcurrentHashMap rejects
                            // nulls with NullPointerException.
                            cache.put(key, value);
                        }
                    }
                    AppPreferences prefs = PrefsProvider.getAppPrefs();
                    // Persists the whole cache, including the adid and oaid entries, so the next
                    // loadTrackingIds restores all of them through getAppReferrer.
                    prefs.setAppReferrer(cache);
                }

            }

            // onReferrer never calls the callback, so completion depends only on this
            // advertising-id result.
            @Override
            public void onAdvertisingId(String adid, boolean limitAdTracking) {
                // An empty string replaces a missing adid because the map cannot hold null.
                cache.put("adid", TextUtils.isEmpty(adid) ? "" : adid);
                cache.put("isLimitAdid", String.valueOf(limitAdTracking));

                AppPreferences prefs = PrefsProvider.getAppPrefs();
                prefs.setAdId(adid);
                prefs.setAdIdLimited(limitAdTracking);

                Logger.verboseTagged("AppID", "adid:" + adid + ",isADIDTrackingEnabled:" + limitAdTracking);
                // The callback fires once the ad id lookup has answered, with or without an adid.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

    }

    /**
     * True for google, oppo-preload, huawei or any of the four OEM names; the || chain stops
     * evaluating once one check matches.
     */
    public static boolean isSpecialChannel() {
        boolean result = false;
        result = isGoogleChannel();
        result = result || isOppoPreloadChannel();
        result = result || isHuaweiChannel();
        result = result || isOemChannel();
        return result;
    }

    public static boolean isOemChannel() {
        return TextUtils.equals("oppo", channel) ||
                TextUtils.equals("yamaxun", channel) ||
                TextUtils.equals("xiaomi", channel) ||
                TextUtils.equals("sanxing", channel);
    }

    public static String getHashKey() {
        // Returns null when decoding gives null or fewer than 64 characters.
        String decoded = Base64Utils.decode("NjNjYjM2MzNiNDY2NDE1ZmFiYTA5Y2EwYzY2NDAzMmZiYTg0Y2Y3ODMyNmY2YzU0MWI2M2E5M2JlZDQ4ZDNlZGUxN2ZmMTI1YWJiMjQzYTRhODYyOWRhZDJhN2Q3MmIy");
        // the key is the second 32-character block of the decoded value
        return decoded != null && decoded.length() >= 64 ? decoded.substring(32, 64) : null;
    }

    public static String getChannel() {
        return channel;
    }

    public static long getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static boolean isHuaweiChannel() {
        return TextUtils.equals("huawei", channel);
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isGoogleChannel() {
        return TextUtils.equals("google", channel);
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isOppoPreloadChannel() {
        return TextUtils.equals("oppo-preload", channel);
    }

}
