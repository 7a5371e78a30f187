// Stand-in for the Google sign-in's view model, which is not rebuilt: it opens the sign-in screen when asked, keeps
// the account that comes back, and forgets it on sign-out.
package model

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import auth.SignInActivity
import auth.SignInClient

class SignInViewModel : ViewModel() {
    var account: String? = null
        private set
    private var client: SignInClient? = null
    private var errorHandler: ((String, Int) -> Unit)? = null
    private var progressListener: ((Boolean) -> Unit)? = null
    private var submitListener: ((String?) -> Unit)? = null
    private var onSignedIn: (() -> Unit)? = null
    private var launcher: ((Intent, Int) -> Unit)? = null

    fun setClient(client: SignInClient) {
        this.client = client
    }

    fun setErrorHandler(handler: (String, Int) -> Unit) {
        errorHandler = handler
    }

    fun setProgressListener(listener: (Boolean) -> Unit) {
        progressListener = listener
    }

    fun setSubmitListener(listener: (String?) -> Unit) {
        submitListener = listener
    }

    fun setOnSignedIn(listener: () -> Unit) {
        onSignedIn = listener
    }

    fun setSignInLauncher(launcher: (Intent, Int) -> Unit) {
        this.launcher = launcher
    }

    fun signIn() {
        val client = client ?: return
        progressListener?.invoke(true)
        launcher?.invoke(client.signInIntent, REQUEST_SIGN_IN)
    }

    fun signOut() {
        account = null
    }

    /**
     * True when the result was the sign-in's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_SIGN_IN) return false
        progressListener?.invoke(false)
        account = data?.getStringExtra(SignInActivity.EXTRA_ACCOUNT)
        if (resultCode == Activity.RESULT_OK && account != null) onSignedIn?.invoke() else errorHandler?.invoke("Sign-in failed", 0)
        return true
    }

    fun clear() {
        errorHandler = null
        progressListener = null
        submitListener = null
        onSignedIn = null
        launcher = null
    }

    companion object {
        const val REQUEST_SIGN_IN = 9001
    }
}
