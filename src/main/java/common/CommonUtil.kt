/*
 * Small helpers; idEquals treats two nulls as different, so idEquals(null, null) is false.
 */
package common

import android.content.Context
import android.content.Intent

object CommonUtil {
    fun isIntentResolvable(context: Context, intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null

    fun idEquals(a: String?, b: String?): Boolean = a != null && a == b
}
