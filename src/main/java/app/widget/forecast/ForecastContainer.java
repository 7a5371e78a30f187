/*
 * Composes a forecast widget layout from three rows: day cells, time-bar cells and one optional
 * additional cell. Callers add cells with addDayCell and addTimeBarCell, set the layout id and
 * flags, and then call buildRemoteViews. That call empties every row, asks each child to build its
 * own RemoteViews, and appends the results in insertion order. clearCells resets the two lists,
 * but the additional cell stays until setAdditionalCell(null) is called.
 */
package app.widget.forecast;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import app.core.AppComponents;
import runtime.AppLogger;
import yo.app.R;

public class ForecastContainer extends WidgetCell {
    /**
     * Captured once at construction from AppComponents, which must therefore be initialized before
     * any container is created.
     */
    private Context context2;
    private static final int FORECAST_ROW = R.id.forecast_row1;
    private static final int TIME_BAR_ROW = R.id.timeBar_row;
    private static final int ADDITIONAL_ROW = R.id.additional_row;
    /**
     * Raw lists that hold WidgetCell objects; buildRemoteViews casts each element back to
     * WidgetCell.
     */
    private List timeBarCells = new ArrayList();
    private List dayCells = new ArrayList();
    private WidgetCell additionalCell = null;
    private boolean showTimeBar = false;
    private int layoutId = 0;

    public ForecastContainer() {
        Context context = AppComponents.getInstance().getContext();
        this.context2 = context;
    }

    @Override // app.widget.forecast.WidgetCell
    public void setWidgetId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override // app.widget.forecast.WidgetCell
    public RemoteViews buildRemoteViews() {
        long millis = System.currentTimeMillis();
        RemoteViews views = new RemoteViews(this.context2.getPackageName(), this.layoutId);
        // Empties all three rows, so the result holds only the cells appended below.
        views.removeAllViews(FORECAST_ROW);
        views.removeAllViews(TIME_BAR_ROW);
        views.removeAllViews(ADDITIONAL_ROW);
        AppLogger.log("ForecastContainerView", "getRemoteViews: dayCellCount=%d", Integer.valueOf(this.dayCells.size()));
        for (int i = 0; i < this.dayCells.size(); i++) {
            // Each child builds its views at this point, so any changes made to a cell before this
            // call are reflected in the widget.
            RemoteViews cellViews = ((WidgetCell) this.dayCells.get(i)).buildRemoteViews();
            views.addView(FORECAST_ROW, cellViews);
        }
        // Time bar cells are still built when the row is hidden.
        views.setViewVisibility(TIME_BAR_ROW, this.showTimeBar ? View.VISIBLE : View.GONE);
        for (int i = 0; i < this.timeBarCells.size(); i++) {
            RemoteViews cellViews = ((WidgetCell) this.timeBarCells.get(i)).buildRemoteViews();
            views.addView(TIME_BAR_ROW, cellViews);
        }
        // The additional row is visible exactly when an additional cell has been set.
        boolean showAdditional = this.additionalCell != null;
        views.setViewVisibility(ADDITIONAL_ROW, showAdditional ? View.VISIBLE : View.GONE);
        if (showAdditional) {
            views.addView(ADDITIONAL_ROW, this.additionalCell.buildRemoteViews());
        }
        // Both messages measure from the same start time, so each one reports the total time
        // elapsed so far.
        if (AppLogger.enabled) {
            AppLogger.log("ForecastContainerView", "getRemoteViews: day cells finished in %d ms", Long.valueOf(System.currentTimeMillis() - millis));
        }
        if (AppLogger.enabled) {
            AppLogger.log("ForecastContainerView", "getRemoteViews: finished in %d ms", Long.valueOf(System.currentTimeMillis() - millis));
        }
        return views;
    }

    public void addDayCell(WidgetCell cell) {
        this.dayCells.add(cell);
    }

    public void addTimeBarCell(WidgetCell cell) {
        this.timeBarCells.add(cell);
    }

    /**
     * Leaves additionalCell untouched.
     */
    public void clearCells() {
        this.dayCells.clear();
        this.timeBarCells.clear();
    }

    public void setAdditionalCell(WidgetCell additional_cell) {
        this.additionalCell = additional_cell;
    }

    public void setShowTimeBar(boolean showTimeBar) {
        this.showTimeBar = showTimeBar;
    }
}
