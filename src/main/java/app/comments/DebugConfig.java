/*
 * Holds one shared instance and copies the build's debug flag into a compile-time constant.
 */
package app.comments;

import config.BuildFlags;

public final class DebugConfig {
    public static final DebugConfig INSTANCE = new DebugConfig();
    public static final boolean DEBUG = BuildFlags.DEBUG;

    private DebugConfig() {
    }
}
