/*
 * Maps the app's language choices to the tags stored in preferences and to Android locales.
 * fromTag finds a constant by its exact tag, and fromLocale picks one from a Locale's language and
 * country, falling back to simplified Chinese.
 */
package app.language;

import ai.chat.sky.R;

import android.text.TextUtils;

import java.util.Locale;

/**
 * index does not follow declaration order: EN has 2 and CHINESE_TRADITIONAL_HK has 3. DEFAULT
 * carries -1 for both index and nameRes, so it has no display-name resource.
 */
public enum  Language {
    // 默认语言
    DEFAULT     (            "default", "",   -1, -1),
    CHINESE_SIMPLIFIED      ("zh-CN",    "cn",    0, R.string.multi_lang_chinese_simplified),
    CHINESE_TRADITIONAL     ("zh-TW",    "tw",    1, R.string.multi_lang_chinese_traditional_tw),
    CHINESE_TRADITIONAL_HK  ("zh-HK",    "hk",    3, R.string.multi_lang_chinese_traditional_hk),
    EN                      ("en-US",    "en",    2, R.string.multi_lang_en);

    public final String tag;

    public final String code;

    public final int index;

    public final int nameRes;

    Language(String tag, String code, int index, int nameRes) {
        this.tag = tag;
        this.code = code;
        this.index = index;
        this.nameRes = nameRes;
    }

    /**
     * The match is exact and case-sensitive. A null or empty tag, or one no constant uses, returns
     * null. For example, "zh-cn" or "en" give null, while "default" gives DEFAULT.
     */
    public static Language fromTag(String tag) {
        Language found = null;
        if (!TextUtils.isEmpty(tag)) {
            Language[] languages = Language.values();
            if (languages != null && languages.length > 0) {
                for (Language l : languages) {
                    if (l != null && TextUtils.equals(l.getTag(), tag)) {
                        found = l;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Only language and country are compared, so script and variant are ignored. For example,
     * en-GB gives EN, zh-HK gives CHINESE_TRADITIONAL_HK, and zh-SG, ja-JP or a null locale all
     * end as CHINESE_SIMPLIFIED.
     */
    public static Language fromLocale(Locale system) {
        final Language lang;
        if (system == null) {
            lang = Language.CHINESE_SIMPLIFIED;
        } else if (sameLocale(system, Locale.SIMPLIFIED_CHINESE)) {
            lang = Language.CHINESE_SIMPLIFIED;
        } else if (matchesLanguageCountry(system, "zh", "HK")) {
            lang = Language.CHINESE_TRADITIONAL_HK;
        } else if (sameLocale(system, Locale.TRADITIONAL_CHINESE) || sameLocale(system, Locale.TAIWAN)) {
            lang = Language.CHINESE_TRADITIONAL;
        } else if (TextUtils.equals(system.getLanguage(), Locale.ENGLISH.getLanguage())) {
            lang = Language.EN;
        } else {
            lang = Language.CHINESE_SIMPLIFIED;
        }
        return lang;
    }

    private static boolean matchesLanguageCountry(Locale locale, String lang, String country) {
        return locale != null
                && TextUtils.equals(locale.getLanguage(), lang)
                && TextUtils.equals(locale.getCountry(), country);
    }

    private static boolean sameLocale(Locale l1, Locale l2) {
        return l1 != null && l2 != null
                && TextUtils.equals(l1.getLanguage(), l2.getLanguage())
                && TextUtils.equals(l1.getCountry(), l2.getCountry());
    }

    public String getTag() {
        return tag;
    }
}
