/*
 * Abstract component with an enabled flag that starts false and can be set freely.
 */
package app.ui;

import app.base.BaseComponent;

public abstract class ToggleBase extends BaseComponent {
    private boolean enabled;

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
