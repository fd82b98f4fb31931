package app.attribution;

import android.content.Context;

import org.json.JSONObject;

import ai.chat.app.utils.http.NetworkStats;
import app.util.PrefsProvider;
import kotlin.jvm.internal.Intrinsics;
import net.jalvovia.HttpClient;

public final class ConfigRequestCallback extends HttpClient.ObjectCallback {
    final ConfigManager.ConfigListener listener;
    /**
     * This holds the request count, not a retry budget. Only count 1 can retry, and the retry gets
     * count 2, so there is at most one retry.
     */
    final int retryCount;
    final ConfigManager manager;
    final Context context;
    ConfigRequestCallback(ConfigManager.ConfigListener configListener, int i, ConfigManager configManager, Context context) {
        super();
        this.listener = configListener;
        this.retryCount = i;
        this.manager = configManager;
        this.context = context;
    }

    @Override
    protected void onSuccess(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "o");
        if (listener != null) {
            listener.onResult(true);
        }
    }

    @Override
    protected Object parseData(JSONObject jSONObject) {
        // Stores the config first, so the log level below is read after this response has been
        // written to preferences.
        ConfigManager.applyConfig(manager, jSONObject);
        NetworkStats.getInstance().setLevel(PrefsProvider.getAppPrefs().getConfigApiLogLevel());
        return super.parseData(jSONObject);
    }

    @Override
    protected void onError(int i, String str) {
        // The first request is retried once when it fails with code 100001
        if (retryCount == 1 && i == 100001) {
            manager.fetchConfig(context, listener);
        } else if (listener != null) {
            listener.onResult(false);
        }
    }
}
