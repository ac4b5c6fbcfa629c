/*
 * Sets a saved language code, such as "de", as the process default locale and as the locale of the
 * context's resources, so strings fetched afterwards resolve in that language.
 */
package com.galveren.app

import android.content.Context
import java.util.Locale

object LocaleHelper {
    /**
     * Applies the language saved under "language" in the "settings" preferences; without one the
     * system's language stays.
     */
    fun loadLocale(context: Context) {
        val language = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getString("language", null) ?: return
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }
}
