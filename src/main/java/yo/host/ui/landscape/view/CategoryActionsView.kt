/*
 * Shows a category's Restore and Add buttons plus an edit button, with a divider between the first
 * two. bind stores the item and callback, sets visibility from the item's canRestore and canAdd
 * flags, and wires clicks: find calls onRestore, add calls onAdd, and edit calls whatever listener
 * holds at click time. Buttons are looked up by id on each access, so after reset reinflates the
 * layout, bind must run again to restore texts, icons and listeners. Detaching clears listener and
 * callback.
 */
package yo.host.ui.landscape.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import commonres.CommonDrawables
import locale.Strings
import landscapemodel.CategoryItem
import landscaperes.Drawables
import landscaperes.Ids
import landscaperes.Layouts
import landscapeui.CategoryCallback
import views.ViewUtils

class CategoryActionsView : FrameLayout {
    /**
     * Stays -1 until bind stores the row position.
     */
    private var index: Int = -1
    /**
     * Set only by bind; updateButtons reads it, so updateButtons must not run before bind.
     */
    private lateinit var item: CategoryItem
    private var callback: CategoryCallback? = null
    var listener: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        this.inflateLayout()
        this.index = -1
    }

    private fun inflateLayout() {
        val layoutInflater = context.getSystemService("layout_inflater") as LayoutInflater
        layoutInflater.inflate(Layouts.category_actions, this, true)
    }

    private val add: MaterialButton
        get() = findViewById(Ids.add) as MaterialButton

    private val categoryButtonsDivider: View?
        get() = findViewById(Ids.category_buttons_divider)

    val edit: MaterialButton
        get() = findViewById(Ids.edit) as MaterialButton

    private val find: MaterialButton
        get() = findViewById(Ids.find) as MaterialButton

    private fun updateButtons() {
        // Without restore, the find button is INVISIBLE when add applies, so it keeps its space,
        // and GONE otherwise; e.g. canRestore=false and canAdd=true hide find but keep its slot
        // beside a visible add button.
        val goneIfNotAddable = if (item.canAdd) View.INVISIBLE else View.GONE
        find.setVisibility(if (item.canRestore) View.VISIBLE else goneIfNotAddable)
        ViewUtils.setVisible(add, item.canAdd)
    }

    fun bind(index: Int, item: CategoryItem, callback: CategoryCallback) {
        this.index = index
        this.item = item
        this.callback = callback
        // Hidden first so a rebound view does not keep the divider from an earlier item; the end of
        // bind shows it only when both buttons apply.
        categoryButtonsDivider?.visibility = View.GONE
        updateButtons()
        find.setOnClickListener { callback.onRestore() }
        find.text = Strings.translate("Restore") + "..."
        find.icon = ContextCompat.getDrawable(context, CommonDrawables.ic_restore)
        add.setOnClickListener { callback.onAdd() }
        edit.setOnClickListener { listener?.invoke() }
        add.text = Strings.translate("Add") + "..."
        add.icon = ContextCompat.getDrawable(context, Drawables.ic_add)
        if (item.canAdd && item.canRestore) {
            categoryButtonsDivider?.visibility = View.VISIBLE
        }
    }

    fun reset() {
        removeAllViews()
        inflateLayout()
    }

    fun clearReferences() {
        this.listener = null
        this.callback = null
    }

    override fun onDetachedFromWindow() {
        clearReferences()
        super.onDetachedFromWindow()
    }
}
