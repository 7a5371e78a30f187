/*
 * Mutable view state holding a visibility flag that starts false and an int position that starts
 * at 0.
 */
package app.view;

public final class ViewState {
    private boolean visible;
    private int position;

    public final int getPosition() {
        return this.position;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
