package update

import rs.core.task.Task2

/**
 * Asks the store whether an update is available; info is set once it has answered.
 */
abstract class AppUpdateTask : Task2() {
    /**
     * Callers must allow for null while the store has not answered.
     */
    var info: UpdateInfo? = null
}
