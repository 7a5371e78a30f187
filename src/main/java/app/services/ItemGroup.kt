package app.services

import rs.core.task.TaskGroup

/**
 * The one-off tasks that run once the app has loaded.
 */
class ItemGroup : TaskGroup() {
    override fun doInit() {
        // The group's only task, added when the group initializes.
        add(InstallIdTask())
    }
}
