/*
 * Abstract base for UI controls holding a title, active flag, owner, arbitrary data, selection,
 * focus and hover flags, and three Transforms for normal, active and pressed states; subclasses
 * decide how enabling and binding work.
 */
package app.ui.controls;

import display.Transform;

public abstract class BaseControl {

    private String title;

    private boolean active;

    private Transform normalTransform;

    private Transform activeTransform;
    private Transform pressedTransform;
    private ControlOwner owner;

    /**
     * arbitrary data
     */
    private Object data;

    private boolean selectable;
    private boolean focusable;
    private boolean hoverable;

    public BaseControl() {
        this.active = true;
        this.normalTransform = new Transform();
        this.activeTransform = new Transform();
        this.pressedTransform = new Transform();

        // Only the pressed transform gets an explicit scale of 1; the others keep Transform's
        // defaults.
        this.pressedTransform.scaleY = 1;
        this.pressedTransform.scaleX = 1;

        // setEnabled and bind are abstract and run here, before any subclass field initializers,
        // so overrides must not rely on subclass fields.
        this.setEnabled(true);

        this.bind(null);
        this.owner = null;
        this.data = null;
        this.selectable = true;
        this.focusable = true;
        this.hoverable = true;
    }

    /**
     * After reset normalTransform is null, while the active and pressed transforms and all flags
     * keep their values.
     */
    public void reset() {
        this.data = null;
        this.normalTransform = null;
        this.bind(null);
        this.owner = null;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Transform getActiveTransform() {
        return this.activeTransform;
    }

    public final ControlOwner getOwner() {
        return this.owner;
    }

    public boolean isActive() {
        return this.active;
    }

    public final void setSelectable(boolean value) {
        this.selectable = value;
    }

    public final void setFocusable(boolean value) {
        this.focusable = value;
    }

    public final void setTitle(String text) {
        this.title = text;
    }

    public final void setOwner(ControlOwner value) {
        this.owner = value;
    }

    public abstract void setEnabled(boolean value);
    public abstract void bind(ControlBinding binding);
}
