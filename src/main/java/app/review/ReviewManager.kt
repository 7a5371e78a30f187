package app.review

import android.content.Context
import ru.rustore.sdk.review.model.ReviewInfo
import tasks.Task2

/**
 * The store's in-app review: first the info of a review, then its dialog.
 */
class ReviewManager(private val context: Context) {
    fun requestReview(): Task2 = Task2.createFromBlock { setter ->
        ReviewInfoRequester(context, { setter.succeed(it) }, { setter.fail(it) }).start()
    }

    fun launch(info: ReviewInfo): Task2 = Task2.createFromBlock { setter ->
        ReviewFlowLauncher(context, info, { setter.succeed(Unit) }, { setter.fail(it) }).start()
    }
}
