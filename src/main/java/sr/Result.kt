/*
 * Three states: in progress, failed, or the default state.
 */
package sr

enum class Result {
    PROGRESS,
    ERROR,
    DEFAULT,
}
