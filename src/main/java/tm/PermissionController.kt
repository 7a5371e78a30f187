/*
 * Keeps one callback per request code and a set of codes still awaiting an answer. request marks a
 * code pending and asks the fragment, and the result clears the mark and calls that code's
 * callback. Registering a code again replaces its callback. After dispose the fragment is null, so
 * request throws an IllegalStateException.
 */
package tm

import androidx.fragment.app.Fragment
import fk.PermissionCallback

/**
 * Asks for permissions on behalf of a fragment and hands the answer to the callback registered, or given, for its
 * request code.
 */
class PermissionController(private var fragment: Fragment?) {
    private val callbacks = HashMap<Int, PermissionCallback>()
    private val pending = HashSet<Int>()

    fun register(requestCode: Int, callback: PermissionCallback) {
        callbacks[requestCode] = callback
    }

    @Suppress("DEPRECATION")
    fun request(requestCode: Int, permissions: Array<String>) {
        pending.add(requestCode)
        checkNotNull(fragment).requestPermissions(permissions, requestCode)
    }

    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        register(requestCode, callback)
        request(requestCode, permissions)
    }

    fun isRequestPending(requestCode: Int): Boolean = requestCode in pending

    /**
     * True once a callback is registered, even after its answer came back; only dispose removes
     * it.
     */
    fun hasRequest(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun handles(requestCode: Int): Boolean = hasRequest(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        pending.remove(requestCode)
        // A result for a code with no callback only clears its pending mark.
        callbacks[requestCode]?.onResult(grantResults)
    }

    fun handleResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        onRequestPermissionsResult(requestCode, permissions, grantResults)

    fun dispose() {
        callbacks.clear()
        pending.clear()
        fragment = null
    }

    fun release() = dispose()
}
