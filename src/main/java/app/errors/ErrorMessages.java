/*
 * Keeps one shared singleton whose getMessages returns the same map on every call; that map is
 * created once, empty, by Kotlin's emptyMap.
 */
package app.errors;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class ErrorMessages {
    public static final ErrorMessages INSTANCE = new ErrorMessages();
    private static final Map messages = MapsKt.emptyMap();

    private ErrorMessages() {
    }

    public final Map getMessages() {
        return messages;
    }
}
