/*
 * Tracks a coarse network type code in a static field, and tells weakly held listeners when the
 * code changes. register records the current code and, the first time only, listens for
 * connectivity broadcasts through NetworkReceiver. Each broadcast recomputes the code with
 * currentNetworkType and stores it through the synchronized setter. The same receiver notifies
 * listeners on the moves picked out in onReceive.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public final class NetworkState {

    /**
     * The code is 0 when no context or connectivity service is available. It is 5 for Wi-Fi, and
     * also when the active network has no capabilities or the query throws. It is 4 for the other
     * known transports.
     */
    private static volatile int networkType;
    private static volatile NetworkReceiver receiver;

    /**
     * Keeps listeners as WeakReferences and removes null or collected entries while it notifies
     * the rest.
     */
    private static class NetworkReceiver extends BroadcastReceiver {

        private final ReentrantLock lock = new ReentrantLock();
        private final ArrayList listeners = new ArrayList();

        /**
         * Runs on the caller's thread, inside onReceive's lock, so a listener that reacts by
         * starting another notification from that broadcast is not made to wait by its own thread.
         */
        private void notifyListeners() {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference wr = (WeakReference) it.next();
                if (null == wr) {
                    it.remove();
                } else {
                    NetworkListener listener = (NetworkListener) wr.get();
                    if (null == listener) {
                        it.remove();
                    } else {
                        listener.onNetworkChanged();
                    }
                }
            }
        }

        /**
         * Ignores null input and any action other than the connectivity change. Exceptions thrown
         * while computing the type or notifying listeners are swallowed, so one listener that
         * throws stops the rest from being told.
         */
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (ctx != null && intent != null) {
                if (TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction())) {

                    lock.lock();
                    try {
                        NetworkState state = new NetworkState();
                        int networkType = state.currentNetworkType(ctx);
                        int oldNetworkType = NetworkState.getNetworkType();

                        NetworkState.setNetworkType(networkType);
                        // Listeners hear only about a move onto code 4 from code 0 or code 5. For
                        // example, 0 to 4 and 5 to 4 notify, while 4 to 5, 4 to 0 and 5 to 0 do
                        // not.
                        if (networkType != oldNetworkType) {
                            if (5 != networkType) {
                                if (0 != networkType) {
                                    if ((0 == oldNetworkType)
                                            || (5 == oldNetworkType)) {
                                        notifyListeners();
                                    }
                                }
                            }
                        }
                    } catch (Exception error) {
                        //  Ignore
                    } finally {
                        lock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Together with the synchronized getter, this makes the read of the old code and the write of
     * the new one in onReceive each atomic on their own, though the two steps are not atomic as a
     * pair.
     */
    private static synchronized void setNetworkType(int i) {
        NetworkState.networkType = i;
    }

    public final static synchronized int getNetworkType() {
        return NetworkState.networkType;
    }

    /**
     * A null context does nothing at all. Every other call refreshes the stored code, even when
     * the receiver already exists.
     */
    public static void register(Context ctx) {
        if (null != ctx) {
            // The receiver field is set before registration is tried, so a failed registerReceiver
            // call is not retried on later calls.
            if (null == NetworkState.receiver) {
                NetworkState.receiver = new NetworkReceiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                try {
                    ctx.registerReceiver(NetworkState.receiver, filter);
                } catch (Exception err) {
                    //  Ignore
                }
            }

            // A throwaway instance is needed because currentNetworkType is an instance method,
            // although it uses no instance state.
            NetworkState dns = new NetworkState();
            int networkType = dns.currentNetworkType(ctx);
            setNetworkType(networkType);
        }
    }

    private NetworkState() {
    }

    /**
     * Classifies the active network with its capabilities. A null context or a missing
     * connectivity service gives 0, while a failure after the service is found gives 5.
     */
    public int currentNetworkType(Context ctx) {
        if (ctx != null) {

            Object ns = ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (ns != null) {

                ConnectivityManager ctxService = (ConnectivityManager) ns;
                try {
                    Network network = ctxService.getActiveNetwork();
                    NetworkCapabilities capabilities = ctxService.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        return this.typeFromCapabilities(capabilities);
                    }
                    // A null capabilities result, for example when there is no active network, is
                    // reported as 5, not 0.
                    return 5;
                } catch (Exception serviceErr) {
                    return 5;
                }
            }
        }
        return 0;
    }

    // 5 for Wi-Fi transports, 4 for other known transports, 0 otherwise.
    private int typeFromCapabilities(NetworkCapabilities capabilities) {
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                return 5;
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)
                    ) {
                return 4;
            }
        }
        return 0;
    }

    public interface NetworkListener {
        void onNetworkChanged();
    }
}
