package app.review

import android.content.Context
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.review.model.ReviewInfo
import tasks.FailureListener
import tasks.SuccessListener

/**
 * The store's in-app review: first the info of a review, then its dialog.
 */
class ReviewManager(private val context: Context) {
    /**
     * Binds to the store right away; the task finishes once, with the info or with the store's
     * error.
     */
    fun requestReview(): ReviewTask<ReviewInfo> = ReviewTask<ReviewInfo>().also { task ->
        ReviewInfoRequester(context, { task.finish(Result.success(it)) }, { task.finish(Result.failure(it)) }).start()
    }

    /**
     * Finishes with Unit once the flow succeeds, or with the store's error.
     */
    fun launch(info: ReviewInfo): ReviewTask<Unit> = ReviewTask<Unit>().also { task ->
        ReviewFlowLauncher(context, info, { task.finish(Result.success(Unit)) }, { task.finish(Result.failure(it)) }).start()
    }
}

/**
 * One review step's outcome; a listener given after the outcome gets it at once.
 */
class ReviewTask<T> {
    private val task = Task<T>()

    fun onSuccess(listener: SuccessListener<T>) = apply { task.addOnSuccessListener { listener.onSuccess(it) } }

    fun onFailure(listener: FailureListener) = apply { task.addOnFailureListener { listener.onFailure(it) } }

    fun finish(result: Result<T>) = task.finish(result)
}
