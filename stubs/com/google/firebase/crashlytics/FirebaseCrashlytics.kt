// Stand-in for Firebase Crashlytics: the real library works only in an initialized Firebase project, which can't be
// had here. Reports stay in memory until sent.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val customKeys = HashMap<String, Any>()
    val unsentReports = ArrayList<Throwable>()
    val logs = ArrayList<String>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun setCustomKey(key: String, value: Boolean) {
        customKeys[key] = value
    }

    fun setCustomKey(key: String, value: Int) {
        customKeys[key] = value
    }

    fun setCustomKey(key: String, value: Long) {
        customKeys[key] = value
    }

    fun setCustomKey(key: String, value: Float) {
        customKeys[key] = value
    }

    fun recordException(e: Throwable) {
        unsentReports.add(e)
    }

    fun log(message: String) {
        logs.add(message)
    }

    /**
     * There is no server to send to: the reports are dropped.
     */
    fun sendUnsentReports() {
        unsentReports.clear()
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * Here getInstance needs no Firebase app first; the real one throws IllegalStateException
         * until the default app is initialized.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
