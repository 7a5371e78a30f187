package yo.core.options

import rs.core.task.Task2

/**
 * Implementations hold the load task, or null when there is none.
 */
interface OptionsProvider {
    /**
     * Reads the options; the host's load waits for it.
     */
    var loadTask: Task2?
}
