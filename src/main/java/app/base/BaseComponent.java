package app.base;

/**
 * The base of the app's components.
 */
public abstract class BaseComponent {
}
