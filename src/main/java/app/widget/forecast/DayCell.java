/*
 * Builds one day column of a forecast widget as RemoteViews. Callers set the day name,
 * temperature, icon, colors, click intent and flags through setters, and then call
 * buildRemoteViews. That call fills in the texts and icon, applies the background, attaches the
 * click intent, tints the cell when selected2 is set, and appends a nested selector layout. Two
 * flags do different jobs: the inherited selected drives the background image style, while
 * selected2 drives the tint and the selector's selected state. A hidden cell skips the background
 * styling and most explicit colors.
 */
package app.widget.forecast;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import app.core.AppComponents;
import hb.DayUtils;
import app.widget.icons.WeatherIconRenderer;
import app.widget.remote.RemoteViewsHelper;
import yo.app.R;
import yo.widget.WidgetController;

public class DayCell extends WidgetCell {
    public String iconName;
    /**
     * Added to the renderer's base icon size; negative values shrink the icon.
     */
    public int iconOffset;
    protected PendingIntent clickIntent;
    public boolean showIcon = true;
    protected int dayNameSize = 12;
    protected int temperatureSize = 10;
    protected int dayIndex = 0;
    private boolean showDivider;
    private int secondaryColor;
    /**
     * Separate from the inherited selected flag; it drives the tint color and the selector's
     * selected state.
     */
    protected boolean selected2;
    protected CharSequence dayNameText;
    private boolean showSelector;
    /**
     * Passed unchanged to DayUtils.getDayCount to get the number of days that bindTexts compares
     * dayIndex against.
     */
    protected int maxDays = -1;
    protected CharSequence temperatureText;
    protected int tintColor;
    private boolean useSecondaryColor;

    protected final void applySelector(RemoteViews views) {
        // The section is shown when the cell is hidden or the global selector flag is on, but it
        // is filled only when the flag is on.
        RemoteViewsHelper.setVisible(views, R.id.selector_section, this.hidden || WidgetController.selectorEnabled);
        if (WidgetController.selectorEnabled) {
            Context context = AppComponents.getInstance().getContext();
            RemoteViews selectorViews = new RemoteViews(context.getPackageName(), R.layout.forecast_widget_day_cell_selector);
            RemoteViewsHelper.setSelected(selectorViews, R.id.selector, this.selected2);
            // On API 31 and later, a hidden cell takes its selector and divider colors from theme
            // attributes; every other case uses textColor.
            if (this.hidden && Build.VERSION.SDK_INT >= 31) {
                selectorViews.setColorAttr(R.id.selector, "setColorFilter", 16843829);
                selectorViews.setColorAttr(R.id.divider, "setBackgroundColor", 16842806);
            } else {
                RemoteViewsHelper.setColorFilter(selectorViews, R.id.selector, this.textColor);
                RemoteViewsHelper.setBackgroundColor(selectorViews, R.id.divider, this.textColor);
            }
            // The selector is built as its own layout and appended inside the selector section.
            views.addView(R.id.selector_section, selectorViews);
        }
    }

    protected void applyBackground(RemoteViews views, boolean selected) {
        // Identical in structure to ButtonsCell's styling, but it targets the day and
        // day_container views.
        if (this.hidden) {
            return;
        }
        if (this.selected) {
            int targetId = R.id.day;
            float backgroundAlpha = this.alpha;
            views.setInt(targetId, "setBackgroundColor", 0);
            // alpha 0.5 gives an image alpha of 127, because the cast truncates 127.5.
            RemoteViewsHelper.setImageAlpha(views, targetId, (int) (255.0f * backgroundAlpha));
            RemoteViewsHelper.setColorFilter(views, targetId, 0xff000000 | this.color);
            views.setImageViewResource(targetId, this.cellSize);
            return;
        }
        RemoteViewsHelper.setBackgroundColor(views, R.id.day_container, this.color);
    }

    private void bindTexts(RemoteViews views) {
        boolean showTemperatureOnly = false;
        int effectiveDayIndex = this.dayIndex;
        int maxDaysValue = DayUtils.getDayCount(this.context, this.maxDays);
        // For example, dayIndex 0 with a day count of 5 sets the flag, while dayIndex 5 does not.
        if (effectiveDayIndex < maxDaysValue) {
            showTemperatureOnly = true;
        }
        applyTextColor(views, R.id.day_name);
        views.setTextViewText(R.id.day_name, this.dayNameText);
        if (showTemperatureOnly) {
            // When the flag is set, the two sizes are swapped: the day name uses temperatureSize
            // and the temperature uses dayNameSize, so with the defaults the name is 10 and the
            // temperature 12.
            RemoteViewsHelper.setTextSize(views, R.id.day_name, this.temperatureSize);
        }
        views.setTextViewText(R.id.day_temperature, this.temperatureText);
        // A hidden cell keeps the text color that its layout defines.
        if (!this.hidden) {
            views.setTextColor(R.id.day_temperature, this.textColor);
        }
        // The temperature is always shown.
        views.setViewVisibility(R.id.day_temperature, View.VISIBLE);
        if (showTemperatureOnly) {
            RemoteViewsHelper.setTextSize(views, R.id.day_temperature, this.dayNameSize);
        }
        // A hidden icon is INVISIBLE, so it still keeps its space and columns stay aligned.
        int iconVisibility = this.showIcon ? View.VISIBLE : View.INVISIBLE;
        views.setViewVisibility(R.id.day_weather_icon, iconVisibility);
        if (iconVisibility == View.VISIBLE) {
            String iconName = this.iconName;
            WeatherIconRenderer weatherIconRenderer = WeatherIconRenderer.INSTANCE;
            // Icon size is the renderer's base size plus iconOffset; an offset of -4 gives an icon
            // 4 smaller than the base.
            int sizePx = weatherIconRenderer.getBaseSize() + this.iconOffset;
            weatherIconRenderer.setIcon(views, R.id.day_weather_icon, iconName, sizePx);
        }
    }

    @Override // app.widget.forecast.WidgetCell
    public RemoteViews buildRemoteViews() {
        // widgetId is used here as the layout resource id for the cell.
        RemoteViews views = new RemoteViews(this.context.getPackageName(), this.widgetId);
        bindTexts(views);
        applyBackground(views, this.selected2);
        PendingIntent pendingIntent = this.clickIntent;
        if (pendingIntent != null) {
            // The click target is the whole day container; with no intent set, the cell is not
            // clickable.
            views.setOnClickPendingIntent(R.id.day_container, pendingIntent);
        }
        // Runs after applyBackground, so the tint replaces the day view's background whenever
        // selected2 is set and the cell is not hidden.
        if (this.selected2 && !this.hidden) {
            RemoteViewsHelper.setBackgroundColor(views, R.id.day, this.tintColor);
        }
        applySelector(views);
        return views;
    }

    public void setDayName(CharSequence text) {
        this.dayNameText = text;
    }

    /**
     * The secondary color replaces textColor when useSecondaryColor is set; a hidden cell receives
     * no color at all.
     */
    protected void applyTextColor(RemoteViews views, int textViewId) {
        Integer value = Integer.valueOf(this.textColor);
        if (this.useSecondaryColor) {
            value = Integer.valueOf(this.secondaryColor);
        }
        if (!this.hidden) {
            views.setTextColor(textViewId, value.intValue());
        }
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setShowSelector(boolean showSelector) {
        this.showSelector = showSelector;
    }

    public void setDayIndex(int index) {
        this.dayIndex = index;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }

    public void setClickIntent(PendingIntent clickIntent) {
        this.clickIntent = clickIntent;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Sets selected2 only; the inherited selected flag is changed through setSelected.
     */
    public void setSelected2(boolean selected) {
        this.selected2 = selected;
    }

    public void setTintColor(int color) {
        this.tintColor = color;
    }

    public void setTemperatureText(CharSequence text) {
        this.temperatureText = text;
    }

    public void setUseSecondaryColor(boolean useSecondaryColorValue) {
        this.useSecondaryColor = useSecondaryColorValue;
    }
}
