/*
 * Opens a list dialog of the server domains with the stored choice selected, or the first domain
 * when none is stored. Each pick writes rootDomain into the options and applies them right away.
 */
package domains

import android.app.Activity
import android.content.Context
import app.ui.ListChoiceDialog
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import locale.Strings
import rs.lib.mp.ui.ChoiceItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ui.ListChoiceDialogViewModel

/**
 * Lets the user choose the root domain of the app's servers; the choice is kept in the options.
 */
object RootDomainChooser {
    private val DOMAINS = arrayOf("com", "ru")

    fun show(context: Context) {
        val selected = YoModel.options.root["rootDomain"]?.jsonPrimitive?.content ?: DOMAINS[0]
        val viewModel = ListChoiceDialogViewModel(Strings.translate("Server"), DOMAINS.map { ChoiceItem(it, it) }, selected)
        viewModel.selectedId.addListener {
            YoModel.options.root["rootDomain"] = JsonPrimitive(it)
            YoModel.options.apply()
        }
        // The context must be an Activity; any other context throws here.
        ListChoiceDialog(viewModel, context as Activity).createDialog().show()
    }
}
