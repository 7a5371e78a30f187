/*
 * Gives a sprite scale of 0.35, multiplied by 1.5 on tablets (0.525).
 */
package app.scale;

import state.AppState;

public final class SpriteScale {
    public static final SpriteScale INSTANCE = new SpriteScale();

    private SpriteScale() {
    }

    public final float getScaleFactor() {
        return 0.35f * (AppState.INSTANCE.isTablet() ? 1.5f : 1.0f);
    }
}
