package yo.host.ui.landscape.card

/**
 * The landscape card as a dialog, for large screens.
 */
class LandscapeCardDialogActivity : LandscapeCardActivity()
