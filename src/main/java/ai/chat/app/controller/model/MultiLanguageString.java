package ai.chat.app.controller.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.EnumMap;

import app.language.Language;

/**
 * One text in several languages, read from a JSON object keyed by language code (cn, tw, hk, en).
 */
public final class MultiLanguageString {
    private final EnumMap<Language, String> texts = new EnumMap<>(Language.class);

    public MultiLanguageString(JSONObject json) {
        if (json != null) {
            for (Language language : Language.values()) {
                String text = json.optString(language.code, "");
                if (!TextUtils.isEmpty(language.code) && !TextUtils.isEmpty(text)) {
                    texts.put(language, text);
                }
            }
        }
    }

    public boolean hasText() {
        return !texts.isEmpty();
    }

    /**
     * The text in the language, else in the fallback language; null when neither has one.
     */
    public String getText(Language language, Language fallback) {
        String text = texts.get(language);
        return text != null ? text : texts.get(fallback);
    }
}
