/*
 * The three states that a screen's loading can be in.
 */
package screen

enum class LoadingState {
    PROGRESS,
    SUCCESS,
    ERROR,
}
