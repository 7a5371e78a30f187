// Stand-in for the RuStore review SDK's review info: what the store's review provider handed out for one review.
package ru.rustore.sdk.review.model

import android.os.Bundle

class ReviewInfo(val bundle: Bundle?)
