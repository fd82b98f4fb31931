/*
 * Handles the response to one config request made by ConfigManager. parseData writes the JSON into
 * preferences and sets the NetworkStats level from the stored log level before the superclass
 * parses it; onSuccess then reports true to the listener. On error it either fetches again through
 * the manager or reports false.
 */
package app.attribution;

import android.content.Context;

import org.json.JSONObject;

import ai.chat.app.utils.http.NetworkStats;
import app.util.PrefsProvider;
import kotlin.jvm.internal.Intrinsics;
import net.jalvovia.HttpClient;

public final class ConfigRequestCallback extends HttpClient.ObjectCallback {
    /**
     * May be null; every path checks it before calling.
     */
    final ConfigManager.ConfigListener listener;
    /**
     * Only count 1 can retry, and the retry gets count 2, so there is at most one retry.
     */
    final int requestCount;
    final ConfigManager manager;
    final Context context;
    ConfigRequestCallback(ConfigManager.ConfigListener configListener, int requestCount, ConfigManager configManager, Context context) {
        super();
        this.listener = configListener;
        this.requestCount = requestCount;
        this.manager = configManager;
        this.context = context;
    }

    @Override
    protected void onSuccess(Object response) {
        Intrinsics.checkNotNullParameter(response, "o");
        if (listener != null) {
            listener.onResult(true);
        }
    }

    @Override
    protected Object parseData(JSONObject response) {
        // Applying first means the log level read on the next line comes from the config just
        // stored.
        ConfigManager.applyConfig(manager, response);
        NetworkStats.getInstance().setLevel(PrefsProvider.getAppPrefs().getConfigApiLogLevel());
        return super.parseData(response);
    }

    @Override
    protected void onError(int code, String message) {
        // The first request is retried once when it fails with code 100001
        if (requestCount == 1 && code == 100001) {
            // The retry reports to the same listener, so the listener gets no result for the
            // failed first attempt.
            manager.fetchConfig(context, listener);
        } else if (listener != null) {
            listener.onResult(false);
        }
    }
}
