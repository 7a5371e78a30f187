package widget

/**
 * Remembers which widget the user is setting up.
 */
class WidgetSelectionController
