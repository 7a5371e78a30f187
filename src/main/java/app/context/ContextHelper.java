/*
 * Abstract holder of a static init entry point that accepts a Context and keeps none of it.
 */
package app.context;

import android.content.Context;

public abstract class ContextHelper {

    public static void init(Context context) {
        // No-op.
    }
}
