/*
 * Contract that reacts to page and state changes and returns a page's state.
 */
package app.loading;

import app.pages.Page;

public interface StateResolver {
    void onPageChanged(Page page);

    PageState resolveState(Page page);

    void onStateChanged(PageState state);
}
