/*
 * Static lookups: one maps an input to a value through parallel key and value arrays, returning
 * the first match. The other reads the google_app_id string resource, using the app's resource
 * package name as the fallback when none is given.
 */
package core.support;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

public abstract class AppIdHelper {

    /** Helper function to compare keys and values. */
    public static String findMatchingValue(
        String input, String[] keyArray, String[] valueArray) {
        Preconditions.checkNotNull(keyArray);
        Preconditions.checkNotNull(valueArray);
        // Only indices present in both arrays are searched; for keys {"a","b"} and values {"1"},
        // input "b" is never reached and null is returned.
        int len = Math.min(keyArray.length, valueArray.length);
        for (int i = 0; i < len; i++) {
            String key = keyArray[i];
            // Use equals but handle nullity.
            if ((input == null && key == null) || (input != null && input.equals(key))) {
                return valueArray[i];
            }
        }
        return null;
    }

    /** Helper function to get a Google App ID from resources. */
    public static String getGoogleAppId(Context context, String name, String fallback) {
        Preconditions.checkNotNull(context);
        Resources res = context.getResources();
        String idName = "google_app_id";
        if (TextUtils.isEmpty(fallback)) {
            fallback = ResourceIds.getResourcePackageName(context);
        }
        return ResourceIds.getString(idName, res, fallback);
    }
}
