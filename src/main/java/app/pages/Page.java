package app.pages;

/**
 * A page that a page loader loads.
 */
public interface Page {
}
