/*
 * Leanback RowPresenter that draws each Row as one inflated item whose label shows the name of the
 * row's header item. No header presenter is set, and the default select effect is turned off.
 * Binding wires two things on the row view: a click that goes to the holder's
 * OnItemViewClickedListener, and a focus change that marks the label as selected. Every holder
 * also owns a ClickablePresenter, created in initializeRowViewHolder and cleared in
 * onUnbindRowViewHolder, which forwards clicks on child item views to the same listener.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import yo.app.R;
import yo.tv.LocationSearchResultTextView;

public class LocationSearchPresenter extends RowPresenter {
    /**
     * Row holder that keeps the label view and the per-holder ItemBridgeAdapter used by this
     * presenter.
     */
    public static class LocationViewHolder extends RowPresenter.ViewHolder {
        /**
         * Assigned in initializeRowViewHolder and cleared on unbind, so it stays null until
         * initialization has run.
         */
        ItemBridgeAdapter rowPresenter;
        final LocationSearchPresenter owner;
        public LocationSearchResultTextView labelView;

        public LocationViewHolder(View view, LocationSearchPresenter owner) {
            super(view);
            // The cast requires the layout's location_label view to be a
            // LocationSearchResultTextView; any other type throws ClassCastException.
            this.labelView = (LocationSearchResultTextView) view.findViewById(R.id.location_label);
            this.owner = owner;
        }
    }

    public LocationSearchPresenter() {
        // A null header presenter means no header view is created for these rows.
        setHeaderPresenter(null);
    }

    /**
     * Does nothing unless the holder has a click listener.
     */
    private static void handleItemClick(RowPresenter.ViewHolder holder, Row item, View v) {
        if (holder.getOnItemViewClickedListener() == null) {
            return;
        }
        // The row holder is passed both as the item view holder and as the row view holder, and
        // the row's header item is passed as the clicked item.
        holder.getOnItemViewClickedListener().onItemClicked(holder, item.getHeaderItem(), holder, item);
    }

    /**
     * The cast assumes the holder was created by this presenter. The label's selected state tracks
     * the row view's focus.
     */
    private static void handleItemFocus(RowPresenter.ViewHolder holder, View view, boolean hasFocus) {
        ((LocationViewHolder) holder).labelView.setSelected(hasFocus);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
        // With a null root, the layout_ attributes on the layout's root element are not applied to
        // the inflated view.
        View view = inflater.inflate(R.layout.location_search_result_item, (ViewGroup) null);
        return new LocationViewHolder(view, this);
    }

    /**
     * The empty override makes row selection trigger nothing in this presenter.
     */
    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        LocationViewHolder vh = (LocationViewHolder) holder;
        // One ClickablePresenter per holder; onUnbindRowViewHolder later clears it, so this must run
        // first.
        vh.rowPresenter = new ClickablePresenter(vh);
    }

    @Override
    public final boolean isUsingDefaultSelectEffect() {
        // Returning false tells Leanback not to apply its default select dimming to these rows.
        return false;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        // item must be a Row with a non-null header item; otherwise the getName call below throws.
        Row d = (Row) item;
        LocationViewHolder h = (LocationViewHolder) holder;
        h.labelView.setText(d.getHeaderItem().getName());
        // Both listeners are replaced on every bind and capture the current row, so a recycled
        // view always reports the row it is bound to now.
        holder.view.setOnClickListener(view -> handleItemClick(holder, d, view));
        holder.view.setOnFocusChangeListener((view, hasFocus) -> {
            handleItemFocus(holder, view, hasFocus);
        });
    }

    @Override
    protected void onSelectLevelChanged(RowPresenter.ViewHolder holder) {
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        LocationViewHolder vh = (LocationViewHolder) holder;
        // Relies on initializeRowViewHolder having created rowPresenter; a holder that skipped it
        // would throw NullPointerException here.
        vh.rowPresenter.clear();
        super.onUnbindRowViewHolder(holder);
    }

    /**
     * Per-holder adapter that links child item views back to the owning row holder for click
     * dispatch.
     */
    class ClickablePresenter extends ItemBridgeAdapter {
        LocationViewHolder holder;

        ClickablePresenter(LocationViewHolder h) {
            this.holder = h;
        }

        private void onItemClick(ItemBridgeAdapter.ViewHolder itemViewHolder, View view) {
            // With no click listener set, clicks are ignored.
            if (this.holder.getOnItemViewClickedListener() == null) {
                return;
            }
            // Reports the child's presenter holder and item together with the owning row holder
            // and its row.
            this.holder.getOnItemViewClickedListener().onItemClicked(itemViewHolder.getViewHolder(), itemViewHolder.getItem(), this.holder, this.holder.getRow());
        }

        @Override
        public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh) {
            // Keeps the child's activated state in line with the row each time the child is
            // attached.
            this.holder.syncActivatedStatus(vh.itemView);
        }

        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder vh) {
            View view = vh.itemView;
            if (view instanceof ViewGroup) {
                // Marks container items as transition groups, so each one moves as a single unit
                // during transitions.
                TransitionHelper.setTransitionGroup((ViewGroup) view, true);
            }
        }

        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
            // The click listener is attached only when one is set at this moment.
            if (this.holder.getOnItemViewClickedListener() == null) {
                return;
            }
            viewHolder.getViewHolder().view.setOnClickListener(view -> {
                onItemClick(viewHolder, view);
            });
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder holder) {
        }

        @Override
        public void onAddPresenter(Presenter vh, int position) {
        }
    }
}
