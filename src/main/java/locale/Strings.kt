package locale

import localedata.LocaleResourceMap
import runtime.AppContext
import yo.app.R
import yo.core.options.AppOptions

/**
 * The app's texts in the current language, looked up by their English key.
 */
object Strings {
    private var texts: Map<String, String> = emptyMap()
    private var locale = "en"

    /**
     * A missing text falls back to the key itself, which is the English text.
     */
    fun translate(key: String): String = texts[key] ?: key

    @JvmStatic
    fun localize(key: String): String = translate(key)

    @JvmStatic
    fun get(key: String): String = translate(key)

    /**
     * Null where the language has no text of its own for the key.
     */
    fun getOrNull(key: String): String? = texts[key]

    /**
     * Arguments replace placeholders by index: "{0} of {1}" with 3 and 7 gives "3 of 7", and a
     * null gives "null".
     */
    @JvmStatic
    fun format(key: String, vararg args: Any?): String = translateFormat(key, *args)

    /**
     * {0}, {1}, ... in the text of the key are replaced with the arguments.
     */
    fun translateFormat(key: String, vararg args: Any?): String =
        args.foldIndexed(translate(key)) { i, text, arg -> text.replace("{$i}", arg.toString()) }

    @JvmStatic
    fun appName(): String = AppContext.context.getString(R.string.app_name)

    fun localizeFormat(key: String, vararg args: Any?): String = translateFormat(key, *args)

    fun currentLocale(): String = locale

    fun getLocale(): String? = locale

    /**
     * This only records the tag; the texts change only through setTexts.
     */
    fun setCurrentLocale(locale: String) {
        this.locale = locale
    }

    fun saveLocale(locale: String) {
        AppOptions.setLocale(locale)
    }

    /**
     * An empty country leaves just the language: "en" and "" give "en".
     */
    fun localeTag(language: String, country: String): String = if (country.isEmpty()) language else "$language-$country"

    /**
     * Cuts at the first - or _, so "pt_BR" and "pt-BR" both give "pt".
     */
    fun languageCode(locale: String): String = locale.substringBefore('-').substringBefore('_')

    fun getLanguageCode(locale: String): String = languageCode(locale)

    /**
     * English comes first and needs no resource; the shipped languages follow.
     */
    fun supportedLocales(): Array<String> = arrayOf("en") + LocaleResourceMap.getResources().keys

    fun setTexts(texts: Map<String, String>) {
        this.texts = texts
    }
}
