/*
 * Runs the comment input bar: a text editor, a send button and an avatar. It uses a comments view
 * model shared with the parent fragment and a sign-in view model shared with the activity.
 * onCreate must run before bindViews, because bindViews registers callbacks on both view models
 * and then looks up the editor and send button. Typing turns the send button on or off. Sending
 * either reveals a hidden editor first or posts the trimmed text. The view model reports progress
 * back through status callbacks and the observed enabled state, which disable and re-enable the
 * editor.
 */
package app.comments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import auth.SignInClientProvider
import locale.Strings
import model.CommentsViewModel
import model.SignInViewModel
import res.ViewIds
import reveal.EditorReveal
import status.Result
import status.StatusMessage
import toasts.durationOf

class CommentsFragment2 : Fragment() {

    private lateinit var rootView: View
    private lateinit var viewModel: CommentsViewModel
    private lateinit var signInViewModel: SignInViewModel
    private lateinit var avatarView: ImageView
    private lateinit var editor: EditText
    private lateinit var sendButton: View
    /**
     * Mirrors the last value passed to setInputEnabled.
     */
    private var inputEnabled = true

    /**
     * Kept in a field so the same function instance registered with observeForever in bindViews
     * can be removed in onDestroyView; a null value leaves the input state unchanged.
     */
    private val statusObserver: (Boolean?) -> Unit = { enabled ->
        applyEnabledState(enabled)
    }

    private fun hideKeyboard() {
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editor.windowToken, 0)
    }

    /**
     * PROGRESS locks the editor while a post is in flight, ERROR unlocks it but keeps the typed
     * text, and any other result counts as success and clears and unfocuses the editor.
     */
    private fun applyStatus(status: Result) {
        when (status) {
            Result.PROGRESS -> editor.isEnabled = false
            Result.ERROR -> editor.isEnabled = true
            else -> {
                editor.isEnabled = true
                editor.text.clear()
                editor.clearFocus()
            }
        }
    }

    private fun onSendClick(view: View?) {
        sendComment()
    }

    private fun showToast(activity: FragmentActivity, message: String, duration: Int) {
        Toast.makeText(activity, message, duration).show()
    }

    private fun applyProgress(progress: Boolean) {
        setInputEnabled(!progress)
    }

    private fun onSubmitText(text: String?) {
        text?.let { viewModel.setDraft(it) }
    }

    private fun onSignedIn() {
        viewModel.submitPending()
    }

    private fun startSignIn(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    private fun onSignInClick() {
        signInViewModel.signIn()
    }

    private fun onSignOutClick() {
        signInViewModel.signOut()
    }

    private fun showStateMessage(activity: FragmentActivity, state: StatusMessage) {
        Toast.makeText(activity, state.message, durationOf(state.kind)).show()
    }

    private fun applyEnabledState(enabled: Boolean?) {
        enabled?.let { setInputEnabled(it) }
    }

    /**
     * A GONE editor is revealed first. The send button stays disabled while the reveal runs; when
     * it finishes, the button is re-enabled and the editor gets focus, the keyboard and the IME
     * send action. Only a visible editor submits text.
     */
    private fun sendComment() {
        if (editor.visibility == View.GONE) {
            val discard: (Any?) -> Unit = { sendButton.isEnabled = false }
            val keep: (Any?) -> Unit = {
                sendButton.isEnabled = true
                setupEditor()
            }

            val disposable = EditorReveal(editor)
            disposable.started.subscribe(discard)
            disposable.finished.subscribe(keep)
            disposable.start()
        } else {
            submitText()
        }
    }

    private fun submitText() {
        // Text is trimmed before the check, so input of only spaces posts nothing and leaves the
        // keyboard open.
        val text = editor.text.trim().toString()
        if (text.isNotEmpty()) {
            hideKeyboard()
            viewModel.postComment(text)
        }
    }

    private fun setupEditor() {
        editor.requestFocus()
        showKeyboard()
        editor.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submitText()
            }
            // Returning false leaves the action unconsumed, so the IME's default handling still
            // runs after a send.
            false
        }
    }

    fun setInputEnabled(enabled: Boolean) {
        // Send is enabled only when input is enabled and the trimmed text is non-empty, e.g.
        // enabled with " hi " gives true and enabled with "   " gives false.
        val sendEnabled = if (enabled) editor.text.trim().isNotEmpty() else false
        sendButton.isEnabled = sendEnabled
        editor.isEnabled = enabled
        inputEnabled = enabled
    }

    private fun showKeyboard() {
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editor, 0)
    }

    /**
     * Binds the view references for the fragment.  The root view and avatar are
     * looked up from the given [view] and the method bails out if the activity
     * is not yet available.
     */
    fun bindViews(view: View) {
        rootView = view
        avatarView = rootView.findViewById(ViewIds.avatar)
        // With no activity attached the method returns here, so the view model callbacks, the send
        // button and the editor are not set up and those lateinit fields stay unset.
        val activity =
            this.activity
                ?: return

        signInViewModel.setClient(SignInClientProvider.getInstance().createClient(activity))
        signInViewModel.setErrorHandler { message: String, duration: Int ->
            showToast(activity, message, duration)
        }
        signInViewModel.setProgressListener { progress: Boolean ->
            applyProgress(progress)
        }
        signInViewModel.setSubmitListener { text: String? ->
            onSubmitText(text)
        }
        signInViewModel.setOnSignedIn { onSignedIn() }
        signInViewModel.setSignInLauncher { intent: Intent, requestCode: Int ->
            startSignIn(
                intent,
                requestCode,
            )
        }

        viewModel.setOnSignIn { onSignInClick() }
        viewModel.setOnSignOut { onSignOutClick() }
        viewModel.setOnStateChanged { state: StatusMessage ->
            showStateMessage(activity, state)
        }
        viewModel.setOnStatusChanged { status: Result ->
            applyStatus(status)
        }
        // observeForever is not tied to a lifecycle, so this observer stays registered until
        // onDestroyView removes it.
        viewModel.enabledState.observeForever(statusObserver)

        sendButton = rootView.findViewById(ViewIds.send)
        sendButton.setOnClickListener { view -> onSendClick(view) }
        // Starts disabled because the editor is still empty; the text watcher below updates it on
        // every edit.
        sendButton.isEnabled = false

        editor = rootView.findViewById(ViewIds.editor)
        editor.hint = Strings.localize("Add a comment")
        editor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {}

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s == null) {
                    return
                }
                sendButton.isEnabled = s.trim().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Lets the sign-in view model handle the result first.  If it does not
     * handle it, the default implementation from [Fragment] is invoked.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        if (signInViewModel.handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // Scoped to the parent fragment, so fragments under the same parent share this
        // CommentsViewModel, while the sign-in model is shared across the activity.
        viewModel =
            ViewModelProvider(requireParentFragment())
                .get(CommentsViewModel::class.java)
        signInViewModel = ViewModelProvider(activity).get(SignInViewModel::class.java)
    }

    override fun onDestroyView() {
        signInViewModel.clear()
        // Removes the forever observer as the view goes away, so the view model stops calling into
        // this fragment's old views.
        viewModel.enabledState.removeObserver(statusObserver)
        super.onDestroyView()
    }

    companion object
}
