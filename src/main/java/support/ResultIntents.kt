/*
 * Copies an organizer result's code and its two flags into an intent as extras under the same
 * names.
 */
package support

import android.content.Intent
import yo.lib.mp.model.ui.LandscapeOrganizerResult

object ResultIntents {
    fun put(result: LandscapeOrganizerResult, data: Intent) {
        data.putExtra("resultCode", result.resultCode)
        data.putExtra("isLandscapeModified", result.isLandscapeModified)
        data.putExtra("isInvalidated", result.isInvalidated)
    }
}
