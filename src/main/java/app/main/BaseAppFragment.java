/*
 * Abstract fragment base holding two flags, visible and back-allowed, that only subclasses can set
 * and anyone can read; back starts allowed. Subclasses must handle visibility changes, back
 * presses, new intents and reset.
 */
package app.main;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class BaseAppFragment extends Fragment {
    private boolean backAllowed = true;
    private boolean visible;

    protected final void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected final void setBackAllowed(boolean backAllowed) {
        this.backAllowed = backAllowed;
    }

    public final boolean isFragmentVisible() {
        return visible;
    }

    public final boolean isBackAllowed() {
        return backAllowed;
    }

    public abstract void onVisibilityChanged(boolean visible);

    public abstract boolean doBack();

    public abstract void onNewIntent(Intent intent);

    public abstract void onReset();
}
