/*
 * Empty abstract base type with no members or behavior of its own.
 */
package app.main;

public abstract class AppComponent {
}
