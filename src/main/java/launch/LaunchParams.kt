package launch

import android.os.Bundle

/**
 * The extras a screen was opened with.
 */
class LaunchParams(private val extras: Bundle?) {
    fun getBoolean(key: String, default: Boolean): Boolean = extras?.getBoolean(key, default) ?: default
}
