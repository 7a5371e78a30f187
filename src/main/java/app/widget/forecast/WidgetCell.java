/*
 * Abstract base for widget cells that holds the shared style and state fields subclasses read
 * while building their RemoteViews.
 */
package app.widget.forecast;

import android.content.Context;
import android.widget.RemoteViews;

import app.core.AppComponents;

public abstract class WidgetCell {
    public float alpha = 1.0f;
    public int cellSize;
    public int color = 0;
    /**
     * Fetched when the cell is constructed, so AppComponents must be initialized before any cell
     * exists.
     */
    protected Context context = AppComponents.getInstance().getContext();
    protected boolean hidden = false;
    protected boolean selected;
    /**
     * -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
     */
    public int textColor = -1;
    /**
     * DayCell uses this value as the layout resource id for its views.
     */
    protected int widgetId;

    public abstract RemoteViews buildRemoteViews();

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
}
