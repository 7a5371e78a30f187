package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.b0_2;
import androidx.leanback.widget.o_2;
import androidx.leanback.widget.w_2;
import androidx.leanback.widget.y_2;

import yo.app.R;
import yo.tv.LocationSearchResultTextView;

/**
 * Presents location search results as rows with a focusable text label.
 */
public class LocationSearchPresenter extends b0_2 {
    public static class LocationViewHolder extends b0_2.b_2 {
        o_2 rowPresenter;
        final LocationSearchPresenter owner;
        public LocationSearchResultTextView labelView;

        public LocationViewHolder(View view, LocationSearchPresenter owner) {
            super(view);
            // The inflated layout must contain location_label with this text view type, or the
            // cast fails.
            this.labelView = (LocationSearchResultTextView) view.findViewById(R.id.location_label);
            this.owner = owner;
        }
    }

    public LocationSearchPresenter() {
        B(null);
    }

    /**
     * Does nothing unless the holder returns a non-null b().
     */
    private static void handleItemClick(b0_2.b_2 holder, y_2 item, View v) {
        if (holder.b() == null) {
            return;
        }
        holder.b().a(holder, item.a(), holder, item);
    }

    /**
     * Marks the label as selected while the row has focus.
     */
    private static void handleItemFocus(b0_2.b_2 holder, View view, boolean hasFocus) {
        ((LocationViewHolder) holder).labelView.setSelected(hasFocus);
    }

    @Override
    protected b0_2.b_2 i(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
        // Inflated with no parent, so no layout parameters from the parent are applied.
        View view = inflater.inflate(R.layout.location_search_result_item, (ViewGroup) null);
        return new LocationViewHolder(view, this);
    }

    @Override
    public void k(b0_2.b_2 holder, boolean selected) {
    }

    @Override
    protected void o(b0_2.b_2 holder) {
        super.o(holder);
        LocationViewHolder vh = (LocationViewHolder) holder;
        // One ClickablePresenter per holder; z() later calls h() on it, so o() must run before
        // z().
        vh.rowPresenter = new ClickablePresenter(vh);
    }

    @Override
    public final boolean q() {
        return false;
    }

    @Override
    protected void t(b0_2.b_2 holder, Object item) {
        super.t(holder, item);
        y_2 d = (y_2) item;
        LocationViewHolder h = (LocationViewHolder) holder;
        h.labelView.setText(d.a().c());
        // Listeners are set again on each bind, replacing those left from an earlier item in a
        // reused view.
        holder.a.setOnClickListener(view -> handleItemClick(holder, d, view));
        holder.a.setOnFocusChangeListener((view, hasFocus) -> {
            handleItemFocus(holder, view, hasFocus);
        });
    }

    @Override
    protected void y(b0_2.b_2 holder) {
    }

    @Override
    protected void z(b0_2.b_2 holder) {
        LocationViewHolder vh = (LocationViewHolder) holder;
        vh.rowPresenter.h();
        super.z(holder);
    }

    class ClickablePresenter extends o_2 {
        LocationViewHolder holder;

        ClickablePresenter(LocationViewHolder h) {
            this.holder = h;
        }

        private void onItemClick(o_2.d_2 itemViewHolder, View view) {
            // With no b() set, clicks are ignored.
            if (this.holder.b() == null) {
                return;
            }
            this.holder.b().a(itemViewHolder.f(), itemViewHolder.d(), this.holder, this.holder.c());
        }

        @Override
        public void j(o_2.d_2 vh) {
            this.holder.j(vh.itemView);
        }

        @Override
        protected void m(o_2.d_2 vh) {
            View view = vh.itemView;
            if (view instanceof ViewGroup) {
                androidx.leanback.transition.b_2.e((ViewGroup) view, true);
            }
        }

        @Override
        public void l(o_2.d_2 viewHolder) {
            // The click listener is attached only when b() is non-null at this moment.
            if (this.holder.b() == null) {
                return;
            }
            viewHolder.f().a.setOnClickListener(view -> {
                onItemClick(viewHolder, view);
            });
        }

        @Override
        public void o(o_2.d_2 holder) {
        }

        @Override
        public void i(w_2 vh, int position) {
        }
    }
}
