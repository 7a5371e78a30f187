/*
 * Creates the organizer's view model. Any class other than LandscapeOrganizerViewModel makes check
 * throw IllegalStateException, with "Unexpected" followed by the class. One shared factory is kept
 * in the companion object.
 */
package support

import androidx.lifecycle.ViewModel
import tj.LandscapeOrganizerViewModel

/**
 * Builds the organizer's view model.
 */
class OrganizerFactory {
    fun create(modelClass: Class<*>): ViewModel {
        check(modelClass == LandscapeOrganizerViewModel::class.java) { "Unexpected $modelClass" }
        return LandscapeOrganizerViewModel()
    }

    companion object {
        val instance = OrganizerFactory()
    }
}
