package ai.chat.app.controller.model.config;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The newest app version the config names ("lastest"): its version, the text to show and the
 * update link. Enabled only with a version and a link.
 */
public final class ConfigVersionEntity {
    private final String androidVersion;
    private final String explain;
    private final String url;

    public ConfigVersionEntity(JSONObject json) {
        androidVersion = json != null ? json.optString("androidVersion", "") : "";
        explain = json != null ? json.optString("explain", "") : "";
        url = json != null ? json.optString("url", "") : "";
    }

    public boolean isEnabled() {
        return !TextUtils.isEmpty(androidVersion) && !TextUtils.isEmpty(url);
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getExplain() {
        return explain;
    }

    public String getUrl() {
        return url;
    }
}
