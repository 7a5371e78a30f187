/*
 * Builds a Task2 each time build is called.
 */
package rs.core.task

interface TaskFactory {
    fun build(): Task2
}
