/*
 * Starts the options load task, and once it succeeds counts one more launch and loads the texts of
 * the saved or device locale before finishing.
 */
package hostmodel

import features.BuildFeatures
import locale.LocaleLoadTask
import locale.Strings
import rs.core.task.Task2
import yo.core.options.AppOptions
import yo.core.options.OptionsStore
import java.util.Locale

/**
 * Loads what the app needs before its screens: the options, then the texts of the user's language.
 */
class HostLoadTask : Task2() {
    override fun doStart() {
        val optionsTask = checkNotNull(checkNotNull(BuildFeatures.optionsProvider).loadTask)
        optionsTask.onFinishSignal.addOnce { onOptionsLoaded(it.task) }
        optionsTask.start()
    }

    private fun onOptionsLoaded(task: Task2) {
        // An options error finishes this task with that error, and the locale step is skipped.
        task.error?.let {
            errorFinish(it)
            return
        }
        OptionsStore.setLaunchCount(OptionsStore.getLaunchCount() + 1)
        // With no saved locale, the device's language and country form the tag, such as en and US
        // giving en-US.
        val locale = AppOptions.getLocale() ?: Locale.getDefault().let { Strings.localeTag(it.language, it.country) }
        val localeTask = LocaleLoadTask(locale)
        localeTask.onFinishSignal.addOnce {
            Strings.setCurrentLocale(locale)
            done()
        }
        localeTask.start()
    }
}
