/*
 * Ready callbacks are plain Runnables, so any Runnable or lambda fits.
 */
package common

typealias ReadyCallback = Runnable
