/*
 * Parses the config's suggestion messages from a JSON array. Each object gives a multilingual
 * title and, under "options", one array of option strings per language code. fromJsonArray builds
 * one entity per object and is the only way to create one. list extracts the options for one code
 * and skips blanks.
 */
package ai.chat.app.controller.model.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ai.chat.app.controller.model.MultiLanguageString;

/**
 * A suggestion message from the config: a title in several languages and, per language, the
 * options offered under it. The default list is the Taiwan traditional one.
 */
public final class ConfigMessageEntity {
    private final MultiLanguageString title;
    private final ArrayList<String> english;
    private final ArrayList<String> simplifiedChinese;
    private final ArrayList<String> traditionalChinese;
    private final ArrayList<String> defaultList;

    private ConfigMessageEntity(JSONObject json) {
        title = new MultiLanguageString(json.optJSONObject("title"));
        // When "options" is missing, list returns empty lists, so none of the list getters ever
        // returns null.
        JSONObject options = json.optJSONObject("options");
        english = list(options, "en");
        simplifiedChinese = list(options, "cn");
        traditionalChinese = list(options, "hk");
        defaultList = list(options, "tw");
    }

    /**
     * Entries without a title are left out; a null array gives an empty list.
     */
    public static ArrayList fromJsonArray(JSONArray array) {
        // The raw ArrayList holds only ConfigMessageEntity instances.
        ArrayList<ConfigMessageEntity> messages = new ArrayList<>();
        // The null check sits in the loop condition, so a null array simply yields the empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // An entry that is not an object, such as a number or a string, gives null and is
            // skipped.
            if (json != null) {
                ConfigMessageEntity message = new ConfigMessageEntity(json);
                // A message whose title has text in no known language is dropped even if it has
                // options.
                if (message.title.hasText()) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    private static ArrayList<String> list(JSONObject options, String code) {
        ArrayList<String> list = new ArrayList<>();
        // A missing code gives a null array, and so an empty list.
        JSONArray array = options != null ? options.optJSONArray(code) : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            String option = array.optString(i, "");
            // Empty strings are dropped: ["a", "", "b"] gives [a, b].
            if (!option.isEmpty()) {
                list.add(option);
            }
        }
        return list;
    }

    public MultiLanguageString getTitle() {
        return title;
    }

    public ArrayList<String> getEnglishList() {
        return english;
    }

    public ArrayList<String> getSimplifiedChineseList() {
        return simplifiedChinese;
    }

    public ArrayList<String> getTraditionalChineseList() {
        return traditionalChinese;
    }

    public ArrayList<String> getDefaultList() {
        return defaultList;
    }
}
