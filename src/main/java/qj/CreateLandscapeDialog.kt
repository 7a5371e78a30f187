package qj

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import locale.Strings
import tj.LandscapeOrganizerViewModel
import yo.host.ui.landscape.ViewModelFactory

/**
 * Where the photo of a new landscape comes from: the camera or the gallery. The answer goes to the organizer's view model.
 */
class CreateLandscapeDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Shares the parent fragment's view model, so the dialog must be shown as a child of that
        // fragment.
        val viewModel = ViewModelProvider(requireParentFragment(), ViewModelFactory.instance).get(LandscapeOrganizerViewModel::class.java)
        val items = arrayOf(Strings.translate("Camera"), Strings.translate("Gallery"))
        // Item 0 (Camera) calls the primary handler and any other item the secondary one; choosing
        // closes the dialog.
        return AlertDialog.Builder(requireActivity())
            .setTitle(Strings.translate("Create landscape"))
            .setItems(items) { _, which -> if (which == 0) viewModel.onCreateLandscapePrimary() else viewModel.onCreateLandscapeSecondary() }
            .create()
    }
}
