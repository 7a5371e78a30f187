/*
 * Creates a review manager tied to the application context, not the caller's.
 */
package app.review

import android.content.Context

object ReviewManagerFactory {
    fun create(context: Context): ReviewManager = ReviewManager(context.applicationContext)
}
