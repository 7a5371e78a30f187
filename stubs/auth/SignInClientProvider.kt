// Stand-in for Google's sign-in, which is not rebuilt: its sign-in screen signs a local user in at once and gives
// back the account's name; signing out forgets it.
package auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class SignInClient(private val activity: Activity) {
    val signInIntent: Intent
        get() = Intent(activity, SignInActivity::class.java)
}

class SignInClientProvider private constructor() {
    fun createClient(activity: Activity): SignInClient = SignInClient(activity)

    companion object {
        private val instance = SignInClientProvider()

        fun getInstance(): SignInClientProvider = instance
    }
}

class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCOUNT, "Local user"))
        finish()
    }

    companion object {
        const val EXTRA_ACCOUNT = "account"
    }
}
