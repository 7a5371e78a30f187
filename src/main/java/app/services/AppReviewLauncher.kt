/*
 * Runs an in-app review in two asynchronous steps. launchReview requests review info from a
 * ReviewManager built for the activity, and on success ReviewFlowListener launches the review flow
 * with that info. A failure at either step logs a severe message and calls the caller's onError.
 * Completion of the flow is only logged.
 */
package app.services

import android.app.Activity
import app.review.ReviewManager
import app.review.ReviewManagerFactory
import rs.core.p
import rs.core.severe
import ru.rustore.sdk.review.model.ReviewInfo
import tasks.FailureListener
import tasks.SuccessListener
import framework.AppReview

class AppReviewLauncher : AppReview {
    private class ReviewRequestFailureListener(private val onError: () -> Unit) : FailureListener {
        override fun onFailure(throwable: Throwable) {
            severe("reviewFlow failure")
            onError()
        }

    }

    /**
     * Keeps the ReviewManager that produced the info, because the launch call is made on that same
     * manager.
     */
    private class ReviewFlowListener(private val reviewManager: ReviewManager, private val onError: () -> Unit) : SuccessListener<ReviewInfo> {
        override fun onSuccess(result: ReviewInfo) {
            p("reviewFlow success")
            reviewManager.launch(result)
                .onSuccess(ReviewFlowCompleteListener())
                .onFailure(ReviewFlowFailureListener(onError))
        }

        class ReviewFlowCompleteListener : SuccessListener<Unit> {
            override fun onSuccess(result: Unit) {
                p("AppReview flow complete")
            }
        }

        /**
         * Inner class to handle failure for review flow
         */
        private class ReviewFlowFailureListener(private val onError: () -> Unit) : FailureListener {
            override fun onFailure(throwable: Throwable) {
                severe("reviewFlow failure 2")
                onError()
            }
        }

    }

    /**
     * A new ReviewManager is created on each call, and the success and failure listeners are
     * attached to the request task.
     */
    override fun launchReview(activity: Activity, onError: () -> Unit) {
        val reviewManager = ReviewManagerFactory.create(activity)
        reviewManager
            .requestReview()
            .onSuccess(ReviewFlowListener(reviewManager, onError))
            .onFailure(ReviewRequestFailureListener(onError))
    }
}
