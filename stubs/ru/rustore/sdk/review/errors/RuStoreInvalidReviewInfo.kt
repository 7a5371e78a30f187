// Stand-in for the RuStore review SDK's error of the same name (the SDK is not served).
package ru.rustore.sdk.review.errors

import ru.rustore.sdk.core.exception.RuStoreException

class RuStoreInvalidReviewInfo : RuStoreException("RuStoreInvalidReviewInfo")
