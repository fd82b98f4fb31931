package core.support;

import android.content.Context;
import android.content.res.Resources;

import ai.chat.sky.R;

public abstract class ResourceIds {

    /**
     * The package the app's resources are published under.
     */
    public static String getResourcePackageName(Context context) {
        try {
            return context.getResources().getResourcePackageName(R.string.app_name);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    /**
     * Looks the string up by name in the given package; null when there is none.
     */
    public static String getString(String name, Resources res, String packageName) {
        int id = res.getIdentifier(name, "string", packageName);
        if (id == 0) {
            return null;
        }
        try {
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
