/*
 * Static checks on runtime permissions: whether all are granted now, whether all request results
 * are grants, and whether any still allows a rationale. Each loop returns at the first entry that
 * decides the answer.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {

    public static int getTargetSdkVersion(Activity activity) {
        return activity.getApplicationInfo().targetSdkVersion;
    }

    /**
     * An empty array gives true, as no permission is missing.
     */
    public static boolean hasSelfPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares each request result against PERMISSION_GRANTED; an empty array also gives true.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system would still show the request for any of the permissions; false means
     * every one was refused for good.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // An empty array gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
