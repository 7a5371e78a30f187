/*
 * Matches a category view item whose id equals the category id held by the given item scroll
 * state.
 */
package yo.host.ui.landscape;

import jb.ListUtils;

import tj.CategoryViewItem;
import tj.ItemScrollState;

class CategoryIdMatcher extends ListUtils.Matcher {
	final ItemScrollState scrollState;

	CategoryIdMatcher(LandscapeOrganizerFragment fragment, ItemScrollState state) {
		this.scrollState = state;
	}

	@Override
	protected boolean matches() {
		return ((CategoryViewItem) this.item).id.equals(scrollState.categoryId);
	}
}
