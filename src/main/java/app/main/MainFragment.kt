package app.main

import android.net.Uri
import fk.PermissionCallback
import ga.PermissionUtils
import app.ui.LocationPermissionCallback
import pj.LandscapeImportTask
import rk.LandscapeItem
import rs.core.event.EventListener
import rs.core.p
import rs.core.severe
import rs.core.task.Task2
import rs.core.task.TaskFactory
import rs.core.task.TaskFinishEvent
import sr.PermissionDialogState
import wa.AppComponents
import yo.lib.mp.model.YoModel

/**
 * Ignores every event; it serves where an EventListener is required but no reaction is wanted.
 */
class NoOpEventListener : EventListener<Any> {
    override fun onEvent(event: Any) {}
}

class LocationPermissionResultCallback(private val state: PermissionDialogState) :
    PermissionCallback() {
    override fun onResult(grantResults: IntArray) {
        // state.callback must be a LocationPermissionCallback; any other type throws
        // ClassCastException here.
        val locationCallback = state.callback as LocationPermissionCallback
        // Enabled only with at least one result and all of them granted, so an empty result array
        // counts as denied.
        locationCallback.isEnabled = grantResults.isNotEmpty() && PermissionUtils.allGranted(grantResults)
        locationCallback.onResult(grantResults)
    }
}

class FilePurgeFinishListener : EventListener<Any> {
    override fun onEvent(event: Any) {
        logFinish(event as TaskFinishEvent)
    }

    private fun logFinish(event: TaskFinishEvent) {
        p("FilePurgeManager.runningFileTasks.finish")
    }
}

class LandscapeImportTaskFactory(
    private val uri: Uri,
    private val receiver: MainFragment
) : TaskFactory {

    override fun build(): Task2 {
        val uriString = uri.toString()

        val task = LandscapeImportTask(uriString)
        task.onFinishSignal.add(LandscapeImportListener(task, receiver))
        return task
    }

    class LandscapeImportListener(
        private val task: LandscapeImportTask,
        private val receiver: MainFragment
    ) :
        EventListener<Any> {
        override fun onEvent(event: Any) {
            onImportFinished(event as TaskFinishEvent)
        }

        private fun onImportFinished(event: TaskFinishEvent) {
            // The null result is checked before cancellation, so a failed import logs an error
            // even when it was cancelled or the receiver is gone.
            val amendmentId: String? = task.getResult()
            if (amendmentId == null) {
                severe("landscape import error")
                return
            }
            if (task.isCancelled) {
                return
            }
            if (receiver.isDisposed) {
                return
            }
            val oldTask = receiver.loadTask
            // A still-running earlier load is cancelled before loadTask is replaced, so only the
            // newest import's item is tracked.
            if (oldTask?.isRunning == true) {
                oldTask.cancel()
            }
            p("MainFragment", "importing landscape finished - $amendmentId")
            val rootLandscape = receiver.window2.host.model.landscapeRepository.landscapeRoot
            val loadTask = LandscapeItem(rootLandscape, amendmentId)
            receiver.loadTask = loadTask
            loadTask.saveable = false
            receiver.window2.host.landscapeStore.insert(loadTask, true)
            val threadController = AppComponents.instance.threadController
            // Selection is posted rather than run inline, so it happens after the insert; the
            // receiver may be disposed by then, hence the second check below.
            threadController.post { selectImportedLandscape(receiver, amendmentId) }
        }

        private fun selectImportedLandscape(receiver: MainFragment, amendmentId: String) {
            if (receiver.isDisposed) {
                return
            }
            val selection = receiver.window2.session.selection
            // Throws IllegalStateException if the session selection has no locationId.
            YoModel.landscapeManager.selectLandscape(checkNotNull(selection.locationId), amendmentId)
        }
    }
}
