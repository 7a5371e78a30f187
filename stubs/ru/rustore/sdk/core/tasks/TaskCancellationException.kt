// Stand-in for the RuStore SDK's task cancellation error (the SDK is not served).
package ru.rustore.sdk.core.tasks

class TaskCancellationException(message: String? = null) : RuntimeException(message)
