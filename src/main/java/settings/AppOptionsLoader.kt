/*
 * An options provider whose load task starts as null and can be set.
 */
package settings

import rs.core.task.Task2
import yo.core.options.OptionsProvider

class AppOptionsLoader : OptionsProvider {
    override var loadTask: Task2? = null
}
