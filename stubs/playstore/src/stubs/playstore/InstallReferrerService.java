package stubs.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the Play Store's install referrer service (the Play Store is an app of the phone,
 * not rebuilt here): answers the referrer it was given, with the time it was put on the phone as
 * both the click and the install time. install puts it on Robolectric's phone where the install
 * referrer library looks for it.
 */
public final class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private static final String PLAY_STORE = "com.android.vending";

    private final String referrer;
    private final long installedSeconds = System.currentTimeMillis() / 1000;

    private InstallReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", installedSeconds);
        details.putLong("install_begin_timestamp_seconds", installedSeconds);
        return details;
    }

    /**
     * Installs the Play Store (a version with the referrer service) and its referrer service, and
     * answers the service's bind with one that gives this referrer.
     */
    public static void install(Application app, String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = PLAY_STORE;
        store.versionCode = 80837300;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(store);
        ComponentName service = new ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new InstallReferrerService(referrer));
    }
}
