// Stand-in for the RuStore SDK's base error (the SDK is not served).
package ru.rustore.sdk.core.exception

open class RuStoreException(message: String) : RuntimeException(message)
