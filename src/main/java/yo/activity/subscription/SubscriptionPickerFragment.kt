/*
 * Shows the subscription variants held by an activity-scoped SubscriptionViewModel as a list of
 * selectable rows, with a coupon field and a buy button. Each state change runs updateUi. It
 * rebuilds the rows through showVariants when the variant count changes, then binds texts and
 * selection through updateSelection. Row and radio clicks send the chosen variant back through
 * onVariantSelected. The view model must exist before createView runs, because the views are built
 * from its state there. The state observer is added in onViewCreated and removed in onDestroyView.
 */
package yo.activity.subscription

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import runtime.AppLogger
import subscription.SubscriptionVariant
import subscription.SubscriptionViewModel
import subscription.VariantType
import app.ui.BaseFragment2
import views.ViewUtils
import yo.app.R
import yo.lib.mp.model.YoModel

class SubscriptionPickerFragment : BaseFragment2() {
    // Radio buttons and variant views are kept in the same order as the variants
    private val radioButtons = ArrayList<RadioButton>()
    private val variantViews = ArrayList<View>()
    private lateinit var viewModel: SubscriptionViewModel
    private lateinit var root: ViewGroup
    private val variantContainer
        get() = root.findViewById<ViewGroup>(R.id.variants)
    private val subscribeButton
        get() = root.findViewById<Button>(R.id.button)
    private val couponField
        get() = root.findViewById<EditText>(R.id.coupon)

    /**
     * Read from the arguments that newInstance copies from the intent extras, and false when there
     * are no arguments.
     */
    private val saleMode
        get() = arguments?.getBoolean("saleMode", false) ?: false
    private val state
        get() = viewModel.state.value
    /**
     * Kept in a field so the same instance can be passed to removeObserver in onDestroyView.
     */
    private val viewModelObserver: (SubscriptionViewModel.ViewState) -> Unit = { updateUi() }


    init {
        logTag = "SubscriptionPickerFragment"
    }

    override val isReadyToShow: Boolean
        get() = false

    /**
     * With no selected variant, or one no longer in the list, this returns the first one.
     */
    private fun findSelectedVariant(): SubscriptionVariant {
        // Example: for variants [MONTH, YEAR] with YEAR selected, the index is 1; a selected type
        // not in the list gives -1, which takeIf turns into 0. The list must not be empty.
        val state = state
        val selectedVariantType = state.selectedVariant
        val selectedIndex = selectedVariantType?.let { selectedVariantType ->
            state.variants.indexOfFirst { it.type == selectedVariantType }
        }?.takeIf { it >= 0 } ?: 0
        return state.variants[selectedIndex]
    }

    private fun selectVariant(variant: SubscriptionVariant) {
        viewModel.onVariantSelected(variant)
    }

    private fun applyHighlightedTextSizes(view: View) {
        // Both sizes are read as pixels and applied with COMPLEX_UNIT_PX so they are not scaled a
        // second time; duration and price share the top size.
        val topTextSize = resources.getDimensionPixelSize(R.dimen.subscription_variant_highlighted_top_text_size)
        val bottomTextSize = resources.getDimensionPixelSize(R.dimen.subscription_variant_highlighted_bottom_text_size)
        val descriptionView = view.findViewById<TextView>(R.id.duration)
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize.toFloat())
        val priceView = view.findViewById<TextView>(R.id.price)
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize.toFloat())
        val summaryView = view.findViewById<TextView>(R.id.summary)
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTextSize.toFloat())
    }

    private fun applyCoupon() {
        // The coupon text is stored on the billing model before the view model is told to apply
        // it.
        YoModel.billingModel.coupon = couponField?.text.toString()
        viewModel.onApplyCouponClick()
    }

    private fun addVariantView(view: View) {
        // Click handlers index into this snapshot of the variants, taken when the row is built, so
        // it relies on radioButtons, variantViews and variants sharing one order.
        val variants = state.variants
        var radioButton: RadioButton? = null
        view.findViewById<ViewGroup>(R.id.radio_container)?.let { radioContainer ->
            radioButton = radioContainer.children.firstOrNull { it is RadioButton } as? RadioButton
        }
        // A radio click checks only this radio, selects the variant at the same index and marks
        // only this row as selected.
        radioButton?.let {
            it.setOnClickListener {
                for ((index, radio) in radioButtons.withIndex()) {
                    val isChecked = radio === radioButton
                    radio.isChecked = isChecked
                    if (isChecked) {
                        selectVariant(variants[index])
                    }
                }
                for (view2 in variantViews) {
                    view2.isSelected = (view2 === view)
                }
            }
            radioButtons.add(it)
        }

        // A row click mirrors the radio handler. The matching index selects the variant and then
        // checks the radio at that index.
        view.setOnClickListener {
            var selectedIndex = 0
            for ((index, view2) in variantViews.withIndex()) {
                val isSelected = (view2 === view)
                view2.isSelected = isSelected
                if (isSelected) {
                    selectedIndex = index
                    selectVariant(variants[index])
                }
            }
            for ((index, radio) in radioButtons.withIndex()) {
                radio.isChecked = (selectedIndex == index)
            }
        }
        variantViews.add(view)
    }

    private fun bindVariant(view: View, variant: SubscriptionVariant) {
        val duration = view.findViewById<TextView>(R.id.duration)
        duration.text = variant.duration
        val price = view.findViewById<TextView>(R.id.price)
        price.text = variant.price
        val summary = view.findViewById<TextView>(R.id.summary)
        summary.text = variant.summary
        // The summary line is hidden when the variant's summary is empty.
        val useSummary = summary.text != ""
        ViewUtils.setVisible(summary, useSummary)

        val isOldPriceSet = variant.oldPrice.isNotEmpty()
        val oldPrice = view.findViewById<TextView>(R.id.old_price)
        // Not every row layout has an old price view. When one is present, it shows a
        // struck-through price only if the variant has one.
        if (oldPrice != null) {
            ViewUtils.setVisible(oldPrice, isOldPriceSet)
            if (isOldPriceSet) {
                oldPrice.text = variant.oldPrice
                oldPrice.paintFlags = oldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
        view.isEnabled = view.isEnabled
    }

    private fun updateUi() {
        val isEnabled = viewModel.isPurchaseAllowed
        val visibility = if (isEnabled) View.VISIBLE else View.GONE

        // Rows are rebuilt only when the count differs, for example when the state goes from 0 to
        // 3 variants; with an equal count the existing rows are rebound.
        if (variantViews.size != state.variants.size) {
            showVariants()
        }
        if (viewModel.isPurchaseAllowed) {
            updateSelection()
        }
        // The container starts GONE in createView, so the first time purchases are allowed this
        // branch runs and pushes a concrete selection to the view model. When no selection exists,
        // that selection is the first variant.
        if (variantContainer.visibility != visibility) {
            variantContainer.visibility = visibility
            if (viewModel.isPurchaseAllowed) {
                viewModel.onVariantSelected(findSelectedVariant())
            }
        }
        // Coupon views change only when the state carries coupon data. The group is shown only if
        // the coupon is visible and purchases are allowed.
        state.coupon?.let { coupon ->
            val couponGroup = root.findViewById<ViewGroup>(R.id.coupon_group)
            val visible = coupon.visible && viewModel.isPurchaseAllowed
            ViewUtils.setVisible(couponGroup, visible)
            val applyButton = root.findViewById<TextView>(R.id.apply_coupon)
            applyButton.text = coupon.applyButton
            couponField?.hint = coupon.hint
        }

        val buyButton = state.buyButton
        // With no buyButton in the state, the button is hidden and disabled.
        subscribeButton.text = buyButton?.text
        ViewUtils.setVisible(subscribeButton, buyButton?.visible == true)
        subscribeButton.isEnabled = buyButton?.enabled == true
    }

    private fun showVariants() {
        val variants = state.variants
        AppLogger.log(logTag, "showVariants: count=" + variants.size)
        // The index is -1 when no YEAR variant exists, so no row is highlighted; in sale mode,
        // highlighting is skipped as well.
        val yearIndex = variants.indexOfFirst { it.type == VariantType.YEAR }
        // The lists are cleared along with the container so that the indices restart at 0 and line
        // up with the new variants.
        radioButtons.clear()
        variantViews.clear()
        variantContainer.removeAllViews()
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        for ((index, variant) in variants.withIndex()) {
            // A single variant uses the layout without a radio, so radioButtons can stay empty.
            val layoutId = when (variants.size) {
                1 -> R.layout.subscription_variant_layout
                else -> R.layout.subscription_variant_layout_with_radio
            }
            // root is passed only for layout params; the view is attached to variantContainer
            // below.
            val view = inflater.inflate(layoutId, root, false)
            addVariantView(view)
            if (yearIndex == index && !saleMode) {
                applyHighlightedTextSizes(view)
            }
            variantContainer.addView(view)
        }
    }

    private fun updateSelection() {
        // No rows exist yet, so there is nothing to bind.
        if (variantViews.size == 0) {
            return
        }
        val state = state
        val variants = state.variants
        for ((index, variant) in variants.withIndex()) {
            bindVariant(variantViews[index], variant)
        }
        val selectedType = state.selectedVariant
        // A null selection means index 0; a selected type missing from the list gives -1, which
        // skips the selection update below.
        val selectedIndex = selectedType?.let {
            variants.indexOfFirst { it.type == selectedType }
        } ?: 0
        if (selectedIndex >= 0) {
            // The list is empty for the single-variant layout, which has no radio.
            if (radioButtons.isNotEmpty()) {
                radioButtons[selectedIndex].isChecked = true
            }
            val view = variantViews[selectedIndex]
            for (view2 in variantViews) {
                view2.isSelected = (view2 === view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to the activity, so the activity shares this same instance; it
        // must be set here because createView reads its state.
        viewModel = ViewModelProvider(requireActivity()).get(SubscriptionViewModel::class.java)
    }

    override fun onDestroyView() {
        // The observer was added without a lifecycle owner, so it is removed here to stop updates
        // reaching a destroyed view tree.
        viewModel.state.removeObserver(viewModelObserver)
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state.observe(viewModelObserver)
        // Syncs the views with the current state without waiting for the next change.
        updateUi()
    }

    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        root = inflater.inflate(R.layout.subscription_picker_fragment, parent, false) as ViewGroup
        // Starting hidden lets updateUi notice the visibility change and push the initial
        // selection.
        variantContainer.visibility = View.GONE
        subscribeButton.setOnClickListener {
            viewModel.onButtonClick()
        }
        showVariants()
        updateUi()
        couponField?.setOnEditorActionListener { textView, id, event ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                applyCoupon()
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            false
        }
        val applyCouponButton = root.findViewById<TextView>(R.id.apply_coupon)
        applyCouponButton.setOnClickListener {
            applyCoupon()
        }
        return root
    }

    companion object {
        /**
         * The intent extras become the fragment arguments, which is where saleMode is read from.
         */
        fun newInstance(intent: Intent): SubscriptionPickerFragment {
            return SubscriptionPickerFragment().apply {
                arguments = intent.extras
            }
        }
    }
}
