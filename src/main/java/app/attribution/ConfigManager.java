/*
 * Fetches a remote configuration over HTTP GET and stores its fields in app preferences.
 * fetchConfig numbers each request and passes the number to requestConfig, which builds the client
 * with tracking parameters plus a time parameter. The response later reaches
 * ConfigRequestCallback, which writes the fields through the static applyConfig into the private
 * parseConfig. Both request methods synchronize on the manager, so the counter is incremented one
 * call at a time.
 */
package app.attribution;

import android.content.Context;

import java.util.HashMap;

import app.settings.HttpLoadingMode;

import org.json.JSONObject;

import app.device.AppInfo;
import app.settings.HttpMethod;
import app.util.AppPreferences;
import app.util.PrefsProvider;
import app.util.TrueTimeHelper;
import kotlin.jvm.internal.Intrinsics;
import net.jalvovia.HttpClient;

public final class ConfigManager {

    public interface ConfigListener {
        void onResult(boolean ready);
    }

    /**
     * Counts calls to fetchConfig over the manager's lifetime; the callback uses the number to
     * decide whether a failure may be retried.
     */
    private int requestCounter = 0;

    public final synchronized void fetchConfig(Context context, ConfigListener listener) {
        if (context == null) return;
        // Pre-increment makes the first call pass 1.
        int count = ++requestCounter;
        requestConfig(context, listener, count);
    }

    private final synchronized void requestConfig(Context context, ConfigListener listener, int count) {
        if (context == null) return;
        HttpClient.Builder builder = new HttpClient.Builder(context, new ConfigRequestCallback(listener, count, this, context));
        HashMap params = AppInfo.collectTrackingParams();
        // The "t" parameter carries the current time from TrueTimeHelper, read anew for each
        // request.
        HttpClient client = builder.setTag("/api/config")
                .setMethod(HttpMethod.GET)
                .setParams(params)
                .setParam("t", String.valueOf(TrueTimeHelper.currentTrueTimeMillis()))
                .setLoadingMode(HttpLoadingMode.HTTP_LOADING_NONE)
                .create();
        client.execute();
    }

    /**
     * Missing keys are still written, as the optX defaults: 0 for the int and long fields, null
     * for the array and object, and an empty string for the two agreement fields.
     */
    private final void parseConfig(JSONObject jsonObject) {
        if (jsonObject == null) return;
        AppPreferences preferences = PrefsProvider.getAppPrefs();
        preferences.setConfigMessages(jsonObject.optJSONArray("messages"));
        preferences.setConfigVersion(jsonObject.optJSONObject("lastest"));
        preferences.setConfigVersionUpdate(jsonObject.optInt("checkUpdate"));
        preferences.setChatInputMaxLimit(jsonObject.optInt("inputTxtLimit"));
        preferences.setQuestionIntegral(jsonObject.optLong("questionIntegral"));
        String agreement = jsonObject.optString("userAgreement", "");
        Intrinsics.checkNotNullExpressionValue(agreement, "jsonObject.optString(\"userAgreement\", \"\")");
        preferences.setAgreement(agreement);
        String policyUrl = jsonObject.optString("privacyAgreement", "");
        Intrinsics.checkNotNullExpressionValue(policyUrl, "jsonObject.optString(\"privacyAgreement\", \"\")");
        preferences.setPolicyUrl(policyUrl);
    }

    /**
     * Static bridge that lets the callback reach the private parseConfig.
     */
    public static final void applyConfig(ConfigManager manager, JSONObject jsonObject) {
        manager.parseConfig(jsonObject);
    }
}
