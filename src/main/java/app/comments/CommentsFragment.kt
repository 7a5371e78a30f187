/*
 * Wires up the comments screen when the view is created. A fragment-scoped CommentsViewModel gets
 * the account from the activity-scoped SignInViewModel. The list shows each top-level comment as
 * an expanded group, and the editor's hint names the reply target. Every comment update rebuilds
 * all groups and refreshes the hint. The composer child is committed synchronously before its
 * views are bound, and the load starts last, after the listeners are registered.
 */
package app.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import items.CommentsAdapterItem
import locale.Strings
import model.Comment
import model.CommentsViewModel
import model.SignInViewModel
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * The comments on the selected location's weather: the threads, replies nested under their comments, and the
 * composer (CommentsFragment2). A tap on a comment makes the next post a reply to it.
 */
class CommentsFragment : Fragment() {
    private val adapter = CommentsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.comments_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this).get(CommentsViewModel::class.java)
        val signIn = ViewModelProvider(requireActivity()).get(SignInViewModel::class.java)
        // Passed as a lambda, so the view model reads the sign-in account when it needs it, not
        // now.
        viewModel.setAccount { signIn.account }
        val list = view.findViewById<RecyclerView>(R.id.comments)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val editor = view.findViewById<EditText>(R.id.editor)
        // Tapping a comment makes it the reply target; the second callback argument is ignored.
        adapter.setOnItemClickListener { item, _ ->
            viewModel.replyTo = (item as CommentsAdapterItem).comment
            showReplyTarget(editor, viewModel.replyTo)
        }
        // A posted reply clears the target, and the threads load again.
        viewModel.comments.addListener {
            show(it)
            showReplyTarget(editor, viewModel.replyTo)
        }
        val composer = CommentsFragment2()
        // commitNow adds the composer synchronously, before bindViews below runs on it.
        childFragmentManager.beginTransaction().add(composer, "composer").commitNow()
        composer.bindViews(view)
        // Throws IllegalStateException when no location is selected.
        viewModel.load(checkNotNull(YoModel.locationManager.findSelectedLocationId()))
    }

    private fun showReplyTarget(editor: EditText, comment: Comment?) {
        // With no target, the hint is the plain prompt; otherwise it is the translated "Reply to"
        // followed by the comment's author.
        editor.hint = if (comment == null) Strings.localize("Add a comment") else Strings.translate("Reply to") + " " + comment.author
    }

    private fun show(comments: List<Comment>) {
        adapter.setGroups(comments.mapIndexed { i, comment ->
            val item = CommentsAdapterItem(comment, comment, 0, i, null)
            CommentNode(item).also {
                // The item points back at its node, so the two link both ways.
                item.group = it
                // Every group starts expanded.
                it.isExpanded = true
            }
        })
    }
}
