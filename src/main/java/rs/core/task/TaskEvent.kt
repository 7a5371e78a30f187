/*
 * An event that names the finished task; TaskFinishEvent is an alias for it.
 */
package rs.core.task

open class TaskEvent(val task: Task2)

typealias TaskFinishEvent = TaskEvent
