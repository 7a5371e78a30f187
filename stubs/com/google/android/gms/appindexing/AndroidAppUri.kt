// Stand-in for Play services' android-app Uri parser (not served): android-app://<package>[/<scheme>/<host>[/<path>]].
package com.google.android.gms.appindexing

import android.net.Uri

class AndroidAppUri private constructor(val packageName: String) {
    companion object {
        @JvmStatic
        fun newAndroidAppUri(uri: Uri): AndroidAppUri {
            require(uri.scheme == "android-app") { "android-app scheme is required: $uri" }
            val packageName = uri.authority
            require(!packageName.isNullOrEmpty()) { "Package name is empty: $uri" }
            // Only the package name is kept; Play services' class also gives the deep link after
            // it.
            return AndroidAppUri(packageName)
        }
    }
}
