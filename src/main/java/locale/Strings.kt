package locale

import localedata.LocaleResourceMap
import yo.core.options.AppOptions

/**
 * The app's texts in the current language, looked up by their English key.
 */
object Strings {
    private var texts: Map<String, String> = emptyMap()
    private var locale = "en"

    fun translate(key: String): String = texts[key] ?: key

    fun currentLocale(): String = locale

    fun setCurrentLocale(locale: String) {
        this.locale = locale
    }

    fun saveLocale(locale: String) {
        AppOptions.setLocale(locale)
    }

    fun localeTag(language: String, country: String): String = if (country.isEmpty()) language else "$language-$country"

    fun languageCode(locale: String): String = locale.substringBefore('-').substringBefore('_')

    fun supportedLocales(): Array<String> = arrayOf("en") + LocaleResourceMap.getResources().keys

    fun setTexts(texts: Map<String, String>) {
        this.texts = texts
    }
}
