/*
 * Pages through shop categories in a detail pager, in one of two modes chosen by the selected
 * text. With "shops" it pages over every category stored under that key; with any other key it
 * pages over the shop categories of that key's posts. In the second mode the posts list is kept in
 * step with the pages, so one index selects both a page and the post it came from. Item ids, the
 * browser menu item, page creation and selection all branch on the same "shops" check.
 */
package de.calbezo.app.details;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.resources.MenuRes;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.util.CustomTabsHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailFragment extends DetailPager<Category> {

	/**
	 * Filled only in post mode by prepareContent and left null in "shops" mode; the index-based
	 * reads below sit behind that same mode check.
	 */
	private List<Post> posts;
	private MenuItem browserMenuItem;


	@Override
	protected void prepareContent() {
		if (getSelectedText().equals("shops")) {
			setItems(new ArrayList<>(ContentDao.getCategories(getSelectedText()).values()));
		}
		else {
			// Only posts that add a page are kept, so posts and pages share their indexes.
			posts = new ArrayList<>();

			List<Category> items = new ArrayList<>();
			for (Post post : ContentDao.getPosts(getSelectedText())) {
				Category shop = post.getShopCategory();
				// Posts without a shop category, or whose category type is not "shop", add neither
				// a post nor a page.
				if (shop != null && shop.getType().equals("shop")) {
					posts.add(post);
					items.add(shop);
				}
			}
			setItems(items);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The shop menu is only added in landscape or inside the detail activity; otherwise
		// browserMenuItem stays null and onPrepareOptionsMenu leaves it alone.
		if (isLandscape() || isInDetailActivity()) {
			inflater.inflate(MenuRes.shop, menu);

			browserMenuItem = menu.findItem(ResourceIds.action_open_in_browser);
			// When the default browser is not Chrome, the item is disabled and hidden. Because
			// onPrepareOptionsMenu requires isEnabled, it also stays hidden on every later
			// refresh.
			if (CustomTabsHelper.isNonChromeDefaultBrowser(getActivity())) {
				browserMenuItem.setEnabled(false);
				browserMenuItem.setVisible(false);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (browserMenuItem != null) {
			// The item is visible only when the current page has a target. In "shops" mode that
			// means a shop URL on the selected category; otherwise it means an in-range index
			// whose post is clickable.
			browserMenuItem.setVisible(browserMenuItem.isEnabled()
			                           && (getSelectedText().equals("shops")
			                               ? getSelectedItem() != null && getSelectedItem().getShopUrl() != null
			                               : 0 <= getSelectedIndex() && getSelectedIndex() < posts.size()
			                                 && posts.get(getSelectedIndex()).isClickable())
			);
		}
	}

	@Override
	public long getItemId() {
		// Returns the category id in "shops" mode and the post id otherwise. 0 is returned when
		// nothing is selected or the index falls outside posts.
		if (getSelectedText().equals("shops")) {
			return this.getSelectedItem() != null ? this.getSelectedItem().getId() : 0;
		}
		else {
			int index = getSelectedIndex();
			return 0 <= index && index < this.posts.size() ? this.posts.get(index).getId() : 0;
		}
    }

	@Override
	protected Fragment createPage(int pos) {
		// Page arguments carry the same key plus either the category id or the post id at pos,
		// depending on the mode. This relies on posts and items sharing indexes.
		return Screen.PAGE_SHOP.create().setTextArg(getSelectedText())
				.setItemId((getSelectedText().equals("shops") ? getItems().get(pos) : posts.get(pos)).getId());
	}

	@Override
	protected void onItemChanged() {
	}

	@Override
	protected void showPage(int position, boolean smoothScroll) {
	}

	@Override
	protected void onSelectionChanged() {
		Action.SHOP_VIEW.track(Category.appendLabel(null, getSelectedItem()));
	}

	@Override
	public Screen getScreen() {
		return Screen.SHOP_DETAILS;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (getSelectedItem() != null) {
			if (item.getItemId() == ResourceIds.action_share) {
				Action.SHOP_SHARE.track(Category.appendLabel(null, getSelectedItem()));
				AppUtils.shareText(getActivity(), StringResources.share_title, getSelectedItem().getTitle(),
								getString(StringResources.share_text_shop, getString(StringResources.app_name)) + " ", getSelectedItem().getShopUrl(),
								StringResources.success_copy_link_share_shop
				);
				return true;
			}

			else if (item.getItemId() == ResourceIds.action_open_in_browser) {
				if (getSelectedText().equals("shops")) {
					Action.SHOP_GO.track(Category.appendLabel(null, getSelectedItem()));
					AppUtils.openUrl(getToolbarActivity(), getSelectedItem().getShopUrl());
				}
				else {
					// In post mode the browser action opens the post at the selected index rather
					// than the shop URL.
					PostHelper.openPost(posts.get(getSelectedIndex()), getToolbarActivity());
				}
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void selectText(String key) {
	}

	/**
	 * itemId is a category id in "shops" mode and a post id otherwise. An unknown post, or one
	 * without a shop category, clears the selection.
	 */
	@Override
	public void selectItemId(long itemId) {
		if (getSelectedText().equals("shops")) {
			setSelectedItem(ContentDao.getCategories(getSelectedText()).get(itemId));
		}
		else {
			Post post = ContentDao.getPost(itemId);
			if (post != null && post.getShopCategory() != null) {
				setSelectedItem(post.getShopCategory());
			}
			else {
				setSelectedItem((Category) null);
			}
		}

		if (getSelectedItem() != null) {
			// Several posts can share one shop category, so the post's own index is looked up
			// first. findSelectedIndex is the fallback: it is always used in "shops" mode, and
			// otherwise when the post is not among the pages.
			int postIndex = getSelectedText().equals("shops") ? -1 : findPostIndex(itemId);
			selectIndex(postIndex >= 0 ? postIndex : findSelectedIndex());
		}
	}

	/**
	 * Linear search for the first post with this id. It returns -1 when posts is null, as in
	 * "shops" mode, or when no post matches.
	 */
	private int findPostIndex(long itemId) {
		if (posts != null) {
			for (int i = 0; i < posts.size(); i++) {
				if (posts.get(i).getId() == itemId) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public String getText() {
		return null;
	}
}
