package settingsui

import locale.Strings
import runtime.AppContext

/**
 * The texts that the About page asks for through its script bridge.
 */
class AboutStrings {
    /**
     * The translated "Version", a space, then the versionName that the package manager reports for
     * this package.
     */
    fun buildVersion(): String = Strings.translate("Version") + " " + AppContext.instance.context.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName }

    fun facebookString(): String = Strings.translate("We are on Facebook")

    fun forPdaString(): String = Strings.translate("For PDA")

    fun madeInRussia(): String = Strings.translate("Made in Russia")
}
