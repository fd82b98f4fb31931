package stubs.playstore;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services' advertising id (Play services is an app of the phone, not rebuilt
 * here): a Robolectric shadow of AdvertisingIdClient that answers the id it was given, not
 * limited, and with none given fails as a phone without Play services does.
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    private static String id;

    public static void setId(String advertisingId) {
        id = advertisingId;
    }

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
        return new AdvertisingIdClient.Info(id, false);
    }
}
