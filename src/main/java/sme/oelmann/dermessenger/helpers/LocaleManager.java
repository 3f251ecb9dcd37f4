/*
 * Keeps one language code in the default shared preferences and writes it into a context's
 * resource configuration; setLocale reapplies the stored code, setNewLocale stores a new code
 * first, and both end in updateResources.
 */
package sme.oelmann.dermessenger.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Stores the chosen language (en, de, nl, ru, zh) and applies it to a context's resources.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language_key";

    public static void setLocale(Context context) {
        updateResources(context, getLanguage(context));
    }

    public static void setNewLocale(Context context, String language) {
        // apply saves in the background, but the resources change at once, so the new language
        // takes effect before the preference reaches disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, language).apply();
        updateResources(context, language);
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, "en");
    }

    private static void updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        // Copies the current configuration so only its locale changes.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
