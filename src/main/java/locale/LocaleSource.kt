/*
 * A provider gives the default text resource and, for each locale, an optional one of its own.
 */
package locale

object LocaleSource {
    abstract class Provider {
        abstract fun getDefaultResource(): Int

        abstract fun getResource(locale: String): Int?
    }
}
