package app.services

import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import ids.IdHasher
import util.Checks
import features.BuildFeatures
import features.Store
import rs.core.task.BaseTask
import java.util.UUID
import yo.core.options.AppOptions

/**
 * Get Firebase install id and store it with AppOptions.setInstallId(),
 * if install id not available, create random install id.
 */
class InstallIdTask : BaseTask() {

    /**
     * Stores the id and then finishes the task, so the id is saved before done() is signalled.
     */
    private fun applyInstallId(value: String) {
        AppOptions.setInstallId(value)
        done()
    }

    private fun onInstallIdComplete(task: Task<*>) {
        // Ignores a completion that arrives after the task has already finished.
        if (isFinished) return
        if (!task.isSuccessful) {
            applyInstallId(generateFallbackId())
            return
        }

        // A successful task with a null result throws here instead of storing an empty id.
        val raw = checkNotNull(task.result)

        // The raw Firebase id is hashed before it is stored, so it is never saved as is.
        applyInstallId(IdHasher.instance.hash(raw as String))
    }

    /**
     * Fallback for case when Firebase is not available
     * such as for example on Huawei devices.
     */
    private fun generateFallbackId(): String {
        return IdHasher.instance.hash(UUID.randomUUID().toString())
    }


    /**
     * A non-empty stored id finishes at once; an empty one means no id has been assigned yet.
     */
    override fun doStart() {
        val id = AppOptions.getInstallId()
        if (id != "") {
            done()
            return
        }

        // Huawei builds or missing Google services skip Firebase and store a random hashed UUID
        // right away.
        if (BuildFeatures.store == Store.HUAWEI || Checks.isGoogleServicesMissing()) {
            applyInstallId(generateFallbackId())
            return
        }

        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            onInstallIdComplete(task)
        }
    }
}
