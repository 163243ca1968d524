package com.lanrato.riversdk.locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Locale ids the game passes to the SDK, and applying them to the app.
 */
object LocaleUtils {

    /** Locale ids; 6 is Korean. */
    private val LOCALES: Map<Int, Locale> = mapOf(
        1 to Locale.US,
        2 to Locale.SIMPLIFIED_CHINESE,
        3 to Locale.TRADITIONAL_CHINESE,
        4 to Locale.JAPAN,
        5 to Locale("th", "TH"),
        6 to Locale.KOREA,
        7 to Locale("ru", "RU"),
        8 to Locale.GERMANY,
        9 to Locale.FRANCE,
        10 to Locale("es", "ES"),
        11 to Locale("pt", "BR"),
        12 to Locale("ar", "SA"),
        13 to Locale("in", "ID"),
        14 to Locale("vi", "VN"),
        15 to Locale.ITALY,
        16 to Locale("tr", "TR"),
        17 to Locale("nl", "NL")
    )

    /** The locale for an id; the default locale for an unknown id. */
    @JvmStatic
    fun localeFromId(id: Int): Locale = LOCALES[id] ?: Locale.getDefault()

    /** A copy of the app's configuration with the locale of the given id. */
    @JvmStatic
    fun createConfiguration(context: Context, id: Int): Configuration {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(localeFromId(id))
        return configuration
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun applyLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
