/*
 * Base for named preference stores. Subclasses give a file name, and package-private typed getters
 * and setters do the reads and writes. Every call looks up the same private SharedPreferences file
 * again by name on the application context. Puts are written with apply, while the commit variants
 * write synchronously and report whether the write succeeded.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsBase {
    /**
     * Holds the application context, not the caller's, so a store built from an Activity does not
     * keep that Activity alive.
     */
    protected final Context context;
    protected final String prefsName;

    /**
     * Package-private, so only classes in this package can extend it. ctx must not be null,
     * because getApplicationContext is called on it at once.
     */
    PrefsBase(Context ctx, String name) {
        Context appContext = ctx.getApplicationContext();
        this.context = appContext;
        this.prefsName = name;
    }

    /**
     * The getters return the given default when the key is absent or prefs is null.
     * SharedPreferences throws ClassCastException when the stored value has another type.
     */
    boolean getBoolean(String key, boolean defValue) {
        boolean result;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) result = prefs.getBoolean(key, defValue);
        else result = defValue;
        return result;
    }

    int getInt(String key, int defValue) {
        int result;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) result = prefs.getInt(key, defValue);
        else result = defValue;
        return result;
    }

    long getLong(String key, long defValue) {
        long result;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) result = prefs.getLong(key, defValue);
        else result = defValue;
        return result;
    }

    String getString(String key, String defValue) {
        String result;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) result = prefs.getString(key, defValue);
        else result = defValue;
        return result;
    }

    /**
     * Opens an editor only when the key exists, so removing a missing key writes nothing.
     */
    void remove(String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * apply updates memory at once and writes to disk in the background, without returning a
     * result, so a failure here is never seen.
     */
    void putInt(String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    void putLong(String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    void putString(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    void putBoolean(String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * The result comes from commit, which writes synchronously and reports success. It is false
     * when prefs is null.
     */
    boolean commitInt(String key, int value) {
        boolean outcome = false;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            outcome = editor.commit();
        }
        return outcome;
    }

    /**
     * Returns false when prefs is null or commit reports that writing failed.
     */
    boolean commitString(String key, String value) {
        boolean outcome = false;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            outcome = editor.commit();
        }
        return outcome;
    }
}
