package sync

import kotlinx.serialization.json.JsonObject
import syncserver.SyncServer
import yo.lib.mp.model.YoModel

/**
 * Syncs the user's data between devices: the options (all but the purchases) go to the sync server when the app has
 * loaded and each time they are saved.
 */
class DataSyncController {
    /**
     * One lambda is kept, so that the instance added to onSaveFinish is a single, stable one.
     */
    private val saveListener = { send() }

    fun start() {
        YoModel.options.onSaveFinish.add(saveListener)
        send()
    }

    private fun send() {
        // Drops the "billing" key and sends the rest of the root as one JSON string.
        SyncServer.send(JsonObject(YoModel.options.root.filterKeys { it != "billing" }).toString())
    }
}
