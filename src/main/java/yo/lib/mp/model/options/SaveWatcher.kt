package yo.lib.mp.model.options

import rs.core.event.ChangeEvent
import yo.lib.mp.model.YoModel

class SaveWatcher {
    val onOptionsSaveFinish = ChangeEvent()
    private val onSave = { onOptionsSaveFinish.dispatch() }

    fun start() {
        YoModel.options.onSaveFinish.addListener(onSave)
    }
}
