/*
 * Sets the manager's locale both as the primary locale and as a one-entry locale list. applyLocale
 * changes the given context's resources in place. wrapContext leaves the context untouched and
 * returns a new context built from a copy of its configuration.
 */
package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Android N and later: the locale goes in as the configuration's locale list.
 */
final class NougatLanguageManager extends LanguageManager {

    @Override
    protected void applyLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocale();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public Context wrapContext(Context context) {
        // The configuration is copied so that the original context's configuration is not changed.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale locale = getLocale();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        // The returned context resolves resources with the new locale, while the context passed in
        // keeps its own locale.
        return context.createConfigurationContext(configuration);
    }
}
