/*
 * Two static integer identifiers; they are non-final, so they can be reassigned.
 */
package app.ui;

public abstract class IdsGroupB {
    public static int firstId = 2131624208;
    public static int secondId = 2131624414;
}
