package app.errors;

import java.util.Map;

import l8.l0_2;

public final class ErrorMessages {
    public static final ErrorMessages INSTANCE = new ErrorMessages();
    /**
     * Built once when the class loads and shared by everyone who calls getMessages.
     */
    private static final Map messages = l0_2.i();

    private ErrorMessages() {
    }

    public final Map getMessages() {
        return messages;
    }
}
