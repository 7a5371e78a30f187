/*
 * Callback contract for page loading, with one hook taking a requested page and one taking an
 * updated page state.
 */
package app.loading;

import app.pages.Page;

public interface LoadCallback {
    void onPageRequested(Page page);

    void onStateUpdated(PageState state);
}
