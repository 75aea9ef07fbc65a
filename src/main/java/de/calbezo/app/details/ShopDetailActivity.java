/*
 * Shows a shop's details in a SlidingDetailViewsContainer created in onCreate. selectItem shows a
 * post when the text names a post list and the post is found; otherwise it shows the shop
 * category. It also sets the collapsing toolbar title to the category title. App events reach the
 * container before the base handling, a back press first tries to collapse the comments, and the
 * activity finishes in landscape on resume or on a configuration change.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import app.resources.ColorRes;
import app.main.res.DrawableRes;
import app.main.res.LayoutRes;

import de.calbezo.app.base.Screen;
import de.calbezo.app.community.SlidingDetailViewsContainer;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

public class ShopDetailActivity extends DetailActivity {

	private SlidingDetailViewsContainer detailContainer;

	@Override protected int getLayoutResId() {
		return LayoutRes.activity_shop_detail;
	}
	@Override protected int getNavigationIconRes() {
		return App.is(App.MY_TOP_DEALS) ? DrawableRes.ic_arrow_back_white_24dp : super.getNavigationIconRes();
	}

	@Override protected Screen createDetail(String text) {
		return Screen.SHOP_DETAILS;
	}

	@Override public int getToolbarColor() {
		return App.is(App.MY_TOP_DEALS) ? android.R.color.white : super.getToolbarColor();
	}

	@Override protected void onPreCreate() {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	@Override protected void selectItem(String text, long id) {
		Category category = null;
		Post post = null;
		// For "shops", the id is the key into the category map. Otherwise the post is found by
		// list and then by id, and its shop category is used.
		if (text.equals("shops")) {
			category = (Category) ContentDao.getCategories(text).get(id);
		} else {
			post = ContentDao.findPost(text, id);
			if (post == null) post = ContentDao.getPost(id);
			if (post != null) category = post.getShopCategory();
		}

		// A found post takes priority; otherwise the category, which may be null, is shown, and
		// the title is then empty.
		if (post != null) {
			detailContainer.showPost(text, post);
		} else {
			detailContainer.showCategory(text, category);
		}

		if (getCollapsingToolbar() != null) {
			getCollapsingToolbar().setTitle(category != null ? category.getTitle() : "");

			if(App.is(App.MY_TOP_DEALS)) updateTitleHeight();
		}
	}

	@Override protected synchronized void onAppEvent(AppEvent event, Intent arguments) {
		detailContainer.handleEvent(event, arguments);
		super.onAppEvent(event, arguments);
	}

	@Override public void onBackPressed() {
		// Back leaves the activity only when there were no comments to collapse.
		if (!detailContainer.collapseComments()) super.onBackPressed();
	}

	@Override public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Comments are expanded on every configuration change, before the landscape check may
		// finish the activity.
		detailContainer.expandComments();
		if (isLandscape()) finish();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailContainer = new SlidingDetailViewsContainer(this);

		if(App.is(App.MY_TOP_DEALS)) {
			getCollapsingToolbar().setStatusBarScrimColor(AppInfo.getColor(android.R.color.transparent));
			getCollapsingToolbar().setContentScrimColor(AppInfo.getColor(ColorRes.inputBackground));
		}
	}

	@Override protected void onResume() {
		super.onResume();
		if (isLandscape()) finish();
	}
}
