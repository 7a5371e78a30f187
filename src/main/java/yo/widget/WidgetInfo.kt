package yo.widget

/**
 * A widget placed by the user: its id, and its kind (6 for the small clock).
 */
class WidgetInfo(val appWidgetId: Int, val type: Int)
