package yo.lib.mp.model.ui

import rs.core.event.ObservableValue

/**
 * The store that the user picks to pay through.
 */
class BillingServiceDialogViewModel {
    val selectedId = ObservableValue<String?>(null)
}
