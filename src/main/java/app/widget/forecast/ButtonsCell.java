/*
 * Builds the RemoteViews for a widget cell that holds buttons. It inflates the cell layout, styles
 * the background from the inherited cell fields, applies an optional configurator to the views,
 * and shows the configuration control only on older platform versions.
 */
package app.widget.forecast;

import android.os.Build;
import android.widget.RemoteViews;

import app.widget.config.RemoteViewsConfigurator;
import app.widget.remote.RemoteViewsHelper;
import yo.app.R;

public class ButtonsCell extends WidgetCell {
    private RemoteViewsConfigurator configuration;

    @Override // app.widget.forecast.WidgetCell
    public RemoteViews buildRemoteViews() {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.forecast_buttons_cell_layout);
        applyCellStyle(views, false);
        RemoteViewsConfigurator remoteViewsConfigurator = this.configuration;
        if (remoteViewsConfigurator != null) {
            // The configurator works on the finished views, after the background styling above.
            remoteViewsConfigurator.apply(views);
        }
        // The configuration control is visible below API level 31 and hidden on 31 and later.
        RemoteViewsHelper.setVisible(views, R.id.configuration, Build.VERSION.SDK_INT < 31);
        return views;
    }

    public void setConfiguration(RemoteViewsConfigurator configuration) {
        this.configuration = configuration;
    }

    /**
     * Chooses the background from the inherited flags: a hidden cell gets no styling, a selected
     * cell gets a tinted image, and any other cell gets a plain background color on its container.
     */
    protected void applyCellStyle(RemoteViews views, boolean selected) {
        if (this.hidden) {
            return;
        }
        if (this.selected) {
            int targetId = R.id.cell_background;
            float backgroundAlpha = this.alpha;
            // Clears the plain background so that only the tinted image shows.
            views.setInt(targetId, "setBackgroundColor", 0);
            // alpha maps from 0..1 to 0..255 with truncation: 1.0 gives 255 and 0.5 gives 127.
            RemoteViewsHelper.setImageAlpha(views, targetId, (int) (255.0f * backgroundAlpha));
            // Forces the alpha byte to opaque so that the tint color is solid; transparency comes
            // only from the image alpha set above.
            RemoteViewsHelper.setColorFilter(views, targetId, 0xff000000 | this.color);
            // cellSize is passed here as the drawable resource id shown in the background image.
            views.setImageViewResource(targetId, this.cellSize);
            return;
        }
        RemoteViewsHelper.setBackgroundColor(views, R.id.cell_container, this.color);
    }
}
