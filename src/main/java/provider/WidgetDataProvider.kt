package provider

import android.content.Context

/**
 * What a widget shows of the app's data, read in the widget's context.
 */
class WidgetDataProvider(context: Context)
