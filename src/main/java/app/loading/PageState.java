package app.loading;

/**
 * The state of a page's load.
 */
public final class PageState {
}
