/*
 * Applies the manager's locale by changing the configuration of the context's own resources in
 * place. wrapContext does the same and hands back the context it was given.
 */
package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Before Android N: the locale is set on the context's own resources.
 */
final class LegacyLanguageManager extends LanguageManager {

    @Override
    protected void applyLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Sets the single-locale field; no locale list is set here.
        configuration.locale = getLocale();
        // Pushes the changed configuration into the resources, so later string lookups through
        // them use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public Context wrapContext(Context context) {
        applyLocale(context);
        // The caller gets the same context back, not a wrapper around it.
        return context;
    }
}
