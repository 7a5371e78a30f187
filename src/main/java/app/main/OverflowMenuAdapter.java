/*
 * Adapts a list of ListItem objects to overflow menu rows. Each item's type picks both the view
 * type and the layout; getView inflates a row only when no recycled view is given, then fills rows
 * of types 0, 3 and 4 with title, summary, colors, ad mark and an icon or emoji. Several ListItem
 * fields serve other purposes here: hint is the title text, title the emoji, caption the image
 * name, and the modified and created times are colors.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ListItem;

import graphics.Icons;
import theme.Colors;

import java.util.List;

import locale.Strings;

import tracking.ErrorTracker;

import yo.app.R;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.ui.AndroidImages;

public class OverflowMenuAdapter extends BaseAdapter {
    private final Activity activity;
    private LayoutInflater inflater;
    private final List items;

    public OverflowMenuAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Type 1 gives the separator layout, type 3 the buy-unlimited layout, and 4 or any other type
     * the plain item layout.
     */
    private View createView(ViewGroup viewGroup, int type) {
        return (type != 1) ? ((type != 3) ? ((type != 4) ? this.inflater.inflate(R.layout.overflow_menu_list_item, viewGroup, false) : inflater.inflate(R.layout.overflow_menu_list_item, viewGroup, false)) : inflater.inflate(R.layout.buy_unlimited_menu_list_item, viewGroup, false)) : inflater.inflate(R.layout.overflow_menu_list_separator, viewGroup, false);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public int getItemViewType(int i) {
        return ((ListItem) items.get(i)).type;
    }

    /**
     * getItemViewType returns the item type unchanged, so types must stay between 0 and 4 for
     * ListView recycling.
     */
    public int getViewTypeCount() {
        return 5;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ListItem e = (ListItem) this.items.get(i);
        if (view == null) {
            view = this.createView(viewGroup, e.type);
        }
        if (this.activity == null) {
            ErrorTracker.report(new RuntimeException("Activity null"));
            return view;
        }
        int type = e.type;
        // Separator and type 2 rows are returned as inflated, with no content set.
        if (type == 0 || type == 3 || type == 4) {
            TextView titleText = view.findViewById(R.id.title);
            TextView descriptionText = view.findViewById(R.id.summary);
            ImageView imageView = view.findViewById(R.id.icon);
            TextView emojiView = view.findViewById(R.id.emoji);
            // -1 means no color; any other value is cast to an int color.
            if (e.getModifiedTime() != -1L) {
                view.setBackgroundColor((int) e.getModifiedTime());
            }
            if (e.getCreatedTime() != -1L) {
                titleText.setTextColor((int) e.getCreatedTime());
            }
            if (e.selected) {
                titleText.setTypeface(null, Typeface.BOLD);
            }
            titleText.setText(e.hint);
            if (descriptionText != null) {
                descriptionText.setText(e.description);
            }
            boolean hideAd = (e.itemId == "notification") ? !YoModel.remoteConfig.getBoolean("overflow_notification_not_ad") : false;
            if (e.type == 3 || hideAd) {
                TextView adMarkView = view.findViewById(R.id.ad_mark);
                if (adMarkView != null) {
                    String adText = Strings.localize("Advertising");
                    // If localization returns the key unchanged, the short "Ad" is shown; a
                    // translated word is shown as is.
                    adMarkView.setText("Advertising".equals(adText) ? "Ad" : adText);
                }
            }
            // An emoji hides the icon and shows the emoji view; without one the icon shows.
            imageView.setVisibility((e.title != null) ? View.GONE : View.VISIBLE);
            if (emojiView != null) {
                emojiView.setVisibility((e.title == null) ? View.GONE : View.VISIBLE);
            }
            String caption = e.caption;
            if (caption != null) {
                int image = AndroidImages.INSTANCE.get(caption);
                // Disabled type-0 items get a tinted icon, except the "test" and "notification"
                // items, which keep the plain resource.
                if (e.enabled || e.type != 0 || e.itemId == "test" || e.itemId == "notification") {
                    imageView.setImageResource(image);
                } else {
                    imageView.setImageDrawable(Icons.tint(this.activity, image, Colors.DEFAULT));
                }
            } else {
                String emoji = e.title;
                if (emoji != null && emojiView != null) {
                    emojiView.setText(emoji);
                } else {
                    // Reached with no image name and either no emoji or no emoji view in this
                    // layout.
                    imageView.setImageDrawable(null);
                }
            }
        }
        return view;
    }
}
