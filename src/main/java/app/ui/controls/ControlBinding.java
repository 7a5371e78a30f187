package app.ui.controls;

/**
 * Ties a control to the data it shows.
 */
public interface ControlBinding {
}
