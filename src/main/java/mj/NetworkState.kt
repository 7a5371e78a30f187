/*
 * Reports offline when there is no active network or the active one is not connected.
 */
package mj

import android.net.ConnectivityManager
import runtime.AppContext

object NetworkState {
    @JvmStatic
    fun isOffline(): Boolean {
        val manager = AppContext.context.getSystemService(ConnectivityManager::class.java)
        return manager.activeNetworkInfo?.isConnected != true
    }
}
