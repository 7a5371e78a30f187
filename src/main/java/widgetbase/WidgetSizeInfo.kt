package widgetbase

import android.appwidget.AppWidgetManager
import android.os.Build
import android.os.Bundle
import android.util.SizeF

/**
 * A widget's size in dp as the home screen reports it in the widget's options, and its sizes on Android 12 and later.
 */
class WidgetSizeInfo(options: Bundle?) {
    /**
     * Each size is 0 when there are no options or the key is absent.
     */
    val minWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
    val maxWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ?: 0
    val minHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0
    val maxHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: 0
    /**
     * The size list exists only from API 31. Before that, or without options, getSizes returns
     * null.
     */
    @Suppress("DEPRECATION")
    private val sizes: List<SizeF>? =
        if (Build.VERSION.SDK_INT >= 31) options?.getParcelableArrayList<SizeF>(AppWidgetManager.OPTION_APPWIDGET_SIZES) else null

    fun getSizes(): List<SizeF>? = sizes
}
