package app.ui.controls;

/**
 * Holds controls.
 */
public interface ControlOwner {
}
