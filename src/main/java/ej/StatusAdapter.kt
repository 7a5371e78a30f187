/*
 * Adds at most one row, which follows a Result: no row for DEFAULT, an enabled Retry button for
 * ERROR that runs the retry callback, and a disabled Loading button for any other state.
 */
package ej

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import locale.Strings
import sr.Result

/**
 * The last row of the organizer: nothing, a loading text, or an error with Retry.
 */
class StatusAdapter : RecyclerView.Adapter<StatusAdapter.Holder>() {
    class Holder(val button: Button) : RecyclerView.ViewHolder(button)

    private var state = Result.DEFAULT
    private var onRetryClick: Runnable? = null

    fun setOnRetryClick(callback: Runnable) {
        onRetryClick = callback
    }

    fun setState(state: Result) {
        // Setting the same state again skips the full refresh.
        if (this.state == state) return
        this.state = state
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (state == Result.DEFAULT) 0 else 1

    /**
     * The row's id is the state's ordinal, so each state has its own id.
     */
    override fun getItemId(position: Int): Long = state.ordinal.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(Button(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val error = state == Result.ERROR
        holder.button.text = Strings.translate(if (error) "Retry" else "Loading...")
        holder.button.isEnabled = error
        // Only the enabled Retry button can fire the retry callback.
        holder.button.setOnClickListener { onRetryClick?.run() }
    }
}
