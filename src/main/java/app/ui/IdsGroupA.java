/*
 * Four static integer identifiers; they are non-final, so they can be reassigned.
 */
package app.ui;

public abstract class IdsGroupA {
    public static int firstId = 2131428351;
    public static int secondId = 2131428459;
    public static int thirdId = 2131428659;
    public static int fourthId = 2131428732;

}
