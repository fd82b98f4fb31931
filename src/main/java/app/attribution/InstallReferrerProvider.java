/*
 * Gathers two pieces of install attribution for ReferrerLoader: the Play install referrer and the
 * advertising ID. startConnection opens an InstallReferrerClient held in a volatile field; when
 * setup finishes, a new thread reads the referrer details into a map, passes it to the callback on
 * OK and disconnects. fetchReferrer separately starts a thread that queries the advertising ID
 * through a wrapped context and then unbinds the ad id service connections it recorded. The two
 * results arrive independently on background threads, in no fixed order.
 */
package app.attribution;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.attribution.ReferrerLoader.ReferrerCallback;
import app.attribution.ReferrerLoader.ReferrerProvider;
import app.util.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

final class InstallReferrerProvider implements ReferrerProvider {
    final String tag = "ReferrerAndroidCore";
    /**
     * Volatile because it is set on the caller's thread and then read and cleared from worker
     * threads and disconnect callbacks.
     */
    private volatile InstallReferrerClient client;

    InstallReferrerProvider() {
    }

    /**
     * Returns an empty map when the details are null, and null when reading throws, including when
     * the client field is already null. Example: details with an empty referrer give three
     * entries, the two second-based timestamps and referrer_type "google".
     */
    private HashMap buildReferrerMap() {
        ReferrerDetails referrerDetails;
        String referrer;
        long sClickTime;
        long sInstallTime;
        HashMap referrerMap = new HashMap(10);
        try {
            referrerDetails = client.getInstallReferrer();
            if (referrerDetails != null) {
                referrer = referrerDetails.getInstallReferrer();
                sClickTime = referrerDetails.getReferrerClickTimestampSeconds();
                sInstallTime = referrerDetails.getInstallBeginTimestampSeconds();

                if (!TextUtils.isEmpty(referrer)) {
                    referrerMap.put("referrer", referrer);
                }
                referrerMap.put("referrer_click_time", sClickTime);
                referrerMap.put("referrer_install_time", sInstallTime);
                referrerMap.put("referrer_type", "google");

            }
        } catch (Exception e) {
            // handleResult treats null as no result, so a read failure never reaches the callback.
            referrerMap = null;
        }
        return referrerMap;

    }

    /**
     * Shared by the result path and the service-disconnect path; the null check makes a second
     * call do nothing, and finally clears the field even when endConnection throws.
     */
    private void disconnect() {
        if (client != null) {
            try {
                client.endConnection();
            } catch (Exception e) {
            } finally {
                client = null;
            }
        }
    }

    @Override
    public void startConnection(Context context, ReferrerCallback callback) {
        if (context == null || callback == null) {
            return;
        }

        client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(
                new com.android.installreferrer.api.InstallReferrerStateListener() {
                    // Only response code OK reports a result. Every other code disconnects without
                    // calling the callback.
                    private void handleResult(int responseCode, ReferrerCallback callback) {
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            HashMap referrerMap = buildReferrerMap();
                            if (referrerMap  != null) {
                                callback.onReferrer(referrerMap);
                            }
                        }
                        disconnect();
                    }

                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Moves the referrer read and disconnect onto a new thread instead of
                        // running them inside the listener callback.
                        new Thread(() -> handleResult(responseCode, callback)).start();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        Logger.verboseTagged(tag, "onInstallReferrerServiceDisconnected");
                        disconnect();
                    }
                });
    }

    private static void fetchAdvertisingId(Context context, ReferrerCallback callback) {
        new AdvertisingIdFetcher().fetch(context, callback);
    }

    @Override
    public void fetchReferrer(Context context, ReferrerCallback callback) {
        // A separate thread is needed because getAdvertisingIdInfo blocks and throws
        // IllegalStateException on the main thread.
        new Thread(() -> fetchAdvertisingId(context, callback)).start();
    }

    public static class AdvertisingIdFetcher {

        public void fetch(Context context, ReferrerCallback callback) {
            if (context == null) {
                return;
            }
            // Connections bound to the ad id service, unbound again when done
            ArrayList<ServiceConnection> monitored = new ArrayList<ServiceConnection>(1);
            try {
                // The wrapper records each bind to the Play services ad id service so the finally
                // block can unbind exactly those connections; all other binds pass through
                // unchanged.
                ContextWrapper wrapper = new ContextWrapper(context) {
                    @Override
                    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                        if ("com.google.android.gms.ads.identifier.service.START".equals(service.getAction()) &&
                                "com.google.android.gms".equals(service.getPackage())) {
                            monitored.add(conn);
                        }
                        return super.bindService(service, conn, flags);
                    }
                };
                AdvertisingIdClient.setShouldSkipGmsCoreVersionCheck(true);
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(wrapper);
                // With a null callback the ID is still queried but not reported.
                if (info != null && callback != null) {
                    callback.onAdvertisingId(info.getId(), info.isLimitAdTrackingEnabled());
                }
            } catch (GooglePlayServicesNotAvailableException |
                     GooglePlayServicesRepairableException | IOException |
                     IllegalStateException e) {
                // Only the four caught exception types are logged; any other exception escapes to
                // the thread.
                Logger.info("ADID", "fetch Google Ads is failed. exception message=" + e.getMessage());
            } finally {
                // Runs on success and failure alike; unbind errors are swallowed so one failing
                // connection does not stop the rest.
                for (ServiceConnection conn : monitored) {
                    try {
                        context.unbindService(conn);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }
}
