/*
 * Contract that derives a new state from a page and its current state, and chooses a page from a
 * page and an int.
 */
package app.loading;

import app.pages.Page;

public interface StateTransformer {
    PageState transformState(Page page, PageState state);

    Page selectPage(Page page, int i);
}
