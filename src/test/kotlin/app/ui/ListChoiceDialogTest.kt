/*
 * Builds a list-choice dialog for a two-item model on the launched main screen and taps the second
 * row. It checks that the model's selected id and per-item flags follow the tap, then clicks OK
 * and checks that the dialog is gone.
 */
package app.ui

import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.ui.ChoiceItem
import yo.app.AppTest
import yo.lib.mp.model.ui.ListChoiceDialogViewModel

class ListChoiceDialogTest : AppTest() {
    @Test
    fun aTapChoosesTheItemAndOkCloses() {
        val activity = launchMain().get()
        // the dialog's layouts and views are found by the numeric ids that IdsGroupA and IdsGroupB keep
        assertEquals("list_choice_dialog", activity.resources.getResourceEntryName(IdsGroupB.firstId))
        assertEquals("ok_button", activity.resources.getResourceEntryName(IdsGroupA.secondId))
        // Item "com" starts selected, so the tap has to move the selection to "ru".
        val model = ListChoiceDialogViewModel("Server", listOf(ChoiceItem("com", "yowindow.com"), ChoiceItem("ru", "yowindow.ru")), "com")
        val dialog = ListChoiceDialog(model, activity).createDialog() as AlertDialog
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val list = dialog.listView
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals("ru", model.selectedId.value)
        // Only one item is flagged after the tap, so choosing one item clears the other.
        assertEquals(listOf(false, true), model.items.map { it.isSelected })

        dialog.findViewById<Button>(IdsGroupA.secondId)!!.performClick()
        assertFalse(dialog.isShowing)
    }
}
