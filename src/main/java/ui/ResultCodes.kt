package ui

import android.app.Activity

/**
 * The app's result codes: 10 done, 11 cancelled; Android's RESULT_OK and RESULT_CANCELED map to them.
 */
object ResultCodes {
    const val OK = 10
    const val CANCELLED = 11

    @JvmStatic
    fun fromAndroid(resultCode: Int): Int = when (resultCode) {
        Activity.RESULT_OK -> OK
        Activity.RESULT_CANCELED -> CANCELLED
        else -> resultCode
    }
}
