package tm

import androidx.fragment.app.Fragment
import fk.PermissionCallback

/**
 * Asks for permissions on behalf of a fragment and hands the answer to the callback of that request.
 */
class PermissionHelper(private var fragment: Fragment?) {
    private val callbacks = HashMap<Int, PermissionCallback>()

    @Suppress("DEPRECATION")
    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        callbacks[requestCode] = callback
        checkNotNull(fragment).requestPermissions(permissions, requestCode)
    }

    fun handles(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun handleResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        callbacks.remove(requestCode)?.onResult(grantResults)
    }

    fun release() {
        callbacks.clear()
        fragment = null
    }
}
