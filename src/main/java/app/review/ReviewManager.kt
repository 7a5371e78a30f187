package app.review

import android.content.Context
import ru.rustore.sdk.review.model.ReviewInfo
import tasks.FailureListener
import tasks.SuccessListener

/**
 * The store's in-app review: first the info of a review, then its dialog.
 */
class ReviewManager(private val context: Context) {
    fun requestReview(): ReviewTask<ReviewInfo> = ReviewTask<ReviewInfo>().also { task ->
        ReviewInfoRequester(context, { task.finish(Result.success(it)) }, { task.finish(Result.failure(it)) }).start()
    }

    fun launch(info: ReviewInfo): ReviewTask<Unit> = ReviewTask<Unit>().also { task ->
        ReviewFlowLauncher(context, info, { task.finish(Result.success(Unit)) }, { task.finish(Result.failure(it)) }).start()
    }
}

/**
 * One review step's outcome; a listener given after the outcome gets it at once.
 */
class ReviewTask<T> {
    private var result: Result<T>? = null
    private var successListener: SuccessListener<T>? = null
    private var failureListener: FailureListener? = null

    fun onSuccess(listener: SuccessListener<T>) = apply {
        successListener = listener
        deliver()
    }

    fun onFailure(listener: FailureListener) = apply {
        failureListener = listener
        deliver()
    }

    fun finish(result: Result<T>) {
        this.result = result
        deliver()
    }

    private fun deliver() {
        val result = result ?: return
        result.onSuccess { value -> successListener?.let { successListener = null; it.onSuccess(value) } }
        result.onFailure { error -> failureListener?.let { failureListener = null; it.onFailure(error) } }
    }
}
