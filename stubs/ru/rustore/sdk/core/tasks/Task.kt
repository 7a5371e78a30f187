// Stand-in for the RuStore SDK's task (the SDK is not served): an outcome that its listeners get, at once if it is known.
package ru.rustore.sdk.core.tasks

class Task<T> {
    private var result: Result<T>? = null
    private val successListeners = ArrayList<(T) -> Unit>()
    private val failureListeners = ArrayList<(Throwable) -> Unit>()

    fun addOnSuccessListener(listener: (T) -> Unit) = apply {
        successListeners.add(listener)
        deliver()
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit) = apply {
        failureListeners.add(listener)
        deliver()
    }

    fun finish(result: Result<T>) {
        this.result = result
        deliver()
    }

    private fun deliver() {
        val result = result ?: return
        result.onSuccess { value -> successListeners.toList().also { successListeners.clear() }.forEach { it(value) } }
        result.onFailure { e -> failureListeners.toList().also { failureListeners.clear() }.forEach { it(e) } }
    }
}
