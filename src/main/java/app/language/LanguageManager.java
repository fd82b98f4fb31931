/*
 * Holds the app's display language, saves its tag through the app preferences and turns it into a
 * Locale that subclasses apply to contexts. getInstance creates one instance, with the subclass
 * picked by SDK level. That instance caches the language lazily from the saved tag and falls back
 * to the system locale. apply and initLanguage run at startup. setLanguage saves the new tag first
 * and only then updates the cache and applies the locale. Each system-locale lookup also records
 * in preferences whether a channel default had to stand in for a missing system locale.
 */
package app.language;

import ai.chat.app.controller.model.MultiLanguageString;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

import crashreport.CrashReporter;
import app.device.AppInfo;
import app.util.AppPreferences;
import app.util.PrefsProvider;

/**
 * 管理应用语言; 子类按系统版本实现 {@code wrapContext} 和 {@code applyLocale}。
 */
public abstract class LanguageManager {

    private volatile Language language;

    private static volatile LanguageManager instance = null;

    /**
     * Double-checked locking on the class. The volatile field makes the published instance visible
     * to other threads, and the subclass chosen here is kept for the life of the process.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //Android N及以上版本
                        instance = new NougatLanguageManager();
                    } else {
                        //Android N以下版本
                        instance = new LegacyLanguageManager();
                    }
                }
            }
        }
        return instance;
    }

    protected LanguageManager() {
        // Do nothing
    }

    /**
     * @param context 比较好是给Application的context
     */
    public void apply(Context context) {
        // A null tag means no setting was ever stored, so the first run goes through initLanguage.
        final String tag = PrefsProvider.getAppPrefs().getAppLocaleConfig();
        if (tag == null) {
            initLanguage(context);
        } else {
            // Once a tag is stored, the app follows the current system language. For example, a
            // stored "zh-CN" with an en-US system gives EN, which differs, so setLanguage saves
            // "en-US". A stored "default" never equals a resolved language, so it is always
            // replaced.
            Language lang = Language.fromLocale(resolveSystemLocale());
            if (lang == Language.CHINESE_TRADITIONAL_HK) {
                // 香港繁体按台湾繁体处理
                lang = Language.CHINESE_TRADITIONAL;
            }
            if (Language.fromTag(tag) != lang) {
                setLanguage(context, lang);
            } else {
                applyLocale(context);
            }
        }
    }

    /**
     * @param multiText 如果是null, 或者多语言列表都无输入, 则返回默认值
     * @param defValue  默认值, 如果 multiText 是null, 或者多语言列表都无输入, 则返回默认值
     * @return 多语言列表 + 默认值
     */
    public String resolveTextWithFallback(String defValue, MultiLanguageString multiText) {
        // Multi-language text wins whenever it has content, even if its lookup yields null. Null
        // from either source becomes "".
        String text = defValue;
        if (multiText != null && multiText.hasText()) {
            // 有多语言且非空
            text = multiText.getText(getLanguage(), Language.CHINESE_TRADITIONAL);
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * @return 当前语言对应的文字, 没有时返回空字符串
     * */
    public String resolveText(MultiLanguageString multiText) {
        return resolveTextWithFallback(null, multiText);
    }

    /**
     * 将当前语言的locale应用到context
     *
     * @param context 将被设置locale的context
     */
    protected abstract void applyLocale(Context context);

    /**
     * @param context 将被设置locale的context
     * @return 返回设置了locale的context
     */
    public abstract Context wrapContext(Context context);

    protected Locale getLocale() {
        Language language = getLanguage();
        // DEFAULT can only reach the cache through setLanguage. It is resolved afresh from the
        // system locale on each call.
        if (language == Language.DEFAULT) {
            language = Language.fromLocale(resolveSystemLocale());
        }
        Locale locale;
        switch (language) {
            case DEFAULT:
            case CHINESE_SIMPLIFIED:
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case CHINESE_TRADITIONAL:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case CHINESE_TRADITIONAL_HK:
                // Hong Kong keeps its script in the tag, giving zh-Hant-HK rather than a plain
                // zh_HK.
                locale = Locale.forLanguageTag("zh-Hant-HK");
                break;
            case EN:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    public Language getLanguage() {
        // The fast path reads the volatile field without locking. The second check inside the lock
        // stops two threads from both resolving and writing.
        if (language == null) {
            synchronized (this) {
                Language resolved = language != null ? language : Language.fromTag(getSavedLanguageTag());
                // A missing, unknown or "default" saved tag falls back to the system locale.
                // Unlike apply and initLanguage, this path keeps CHINESE_TRADITIONAL_HK as it is.
                if (resolved == null || resolved == Language.DEFAULT) {
                    resolved = Language.fromLocale(resolveSystemLocale());
                }
                language = resolved;
            }
        }
        return language;
    }

    /**
     * 为新启动的应用初始化语言.
     * @see #getSavedLanguageTag()
     */
    public void initLanguage(Context context) {
        String appLocaleConfig = PrefsProvider.getAppPrefs().getAppLocaleConfig();
        // Only the first run stores a tag. It is taken from the system locale, with Hong Kong
        // folded into CHINESE_TRADITIONAL, and both branches then apply the locale.
        if (appLocaleConfig == null) {
            // 第一次安装. 存入系统语言
            Language lang = Language.fromLocale(resolveSystemLocale());
            if (lang == Language.CHINESE_TRADITIONAL_HK) {
                // 香港繁体按台湾繁体处理
                lang = Language.CHINESE_TRADITIONAL;
            }
            PrefsProvider.getAppPrefs().setAppLocaleConfig(lang.getTag());
            applyLocale(context);
        } else {
            applyLocale(context);
        }
    }

    /**
     * Returns true only when the tag changed and was saved. Null arguments, an unchanged tag or a
     * failed save leave the cache and the locale untouched. Saving comes before the cache update,
     * so a failed write never leaves memory and storage disagreeing.
     */
    public boolean setLanguage(Context context, Language language) {
        if (context == null || language == null) {
            return false;
        }
        final String saved = getSavedLanguageTag();
        final String tag = language.getTag();
        if (TextUtils.equals(saved, tag)) {
            return false;
        }
        if (!PrefsProvider.getAppPrefs().setAppLocaleConfig(tag)) {
            return false;
        }

        this.language = language;
        applyLocale(context);

        // The application context gets the locale too whenever the caller passed a different
        // context, such as an Activity.
        Context ctx = context.getApplicationContext();
        if (ctx != context) {
            applyLocale(ctx);
        }
        return true;
    }

    private String getSavedLanguageTag() {
        // DEFAULT's tag is passed as the fallback value, so an absent setting reads as DEFAULT
        // rather than null.
        return PrefsProvider.getAppPrefs().
                getAppLocaleConfig(Language.DEFAULT.getTag());
    }

    /**
     * @return 如果未找到，则根据渠道返回默认语言 zh-TW / zh-CN
     */
    private Locale resolveSystemLocale() {
        return resolveLocale(true);
    }

    /**
     * 未取到系统语言时:
     * 在特殊渠道返回 -> zh-TW
     * 在其他渠道 -> zh-CN
     */
    private synchronized Locale resolveLocale(boolean saveIfNone) {
        // This method is synchronized on the instance. On N and later, only the first entry of the
        // system locale list is used, and any exception is reported and treated as no locale.
        Locale locale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
                if (localeList != null && !localeList.isEmpty()) {
                    locale = localeList.get(0);
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        } else {
            locale = Locale.getDefault();
        }

        // With saveIfNone false no preference is written. The one caller, resolveSystemLocale,
        // passes true.
        final AppPreferences ap = saveIfNone ? PrefsProvider.getAppPrefs() : null;
        // The stored marker is 1 for the special-channel fallback (zh_TW) and 2 for the zh_CN
        // fallback. A found locale clears it.
        if (locale == null) {
            // 未取到系统语言, 按渠道决定默认值并记录
            if (AppInfo.isSpecialChannel()) {
                locale = Locale.TRADITIONAL_CHINESE;
                if (ap != null) {
                    ap.setAppSimulationOfSysLocale(1);
                }
            } else {
                locale = Locale.SIMPLIFIED_CHINESE;
                if (ap != null) {
                    ap.setAppSimulationOfSysLocale(2);
                }
            }
        } else {
            if (ap != null) {
                // 未进入上面一种就说明取到了
                ap.clearAppSimulationOfSysLocale();
            }
        }
        return locale;
    }
}
