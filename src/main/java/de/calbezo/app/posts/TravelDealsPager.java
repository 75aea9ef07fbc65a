/*
 * Builds the deals tabs: one general tab, plus one tab for each category.
 * ContentDao.fetchCategories decides whether the category list is read now. Its callback calls
 * rebuildPages after a successful fetch, which runs loadPages again. Each category tab gets the
 * tag "deals_<id>", and getLocalizedTitle turns that back into the category's title.
 */
package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.fragment.PagerMaster;

import java.util.List;

public class TravelDealsPager extends PagerMaster
{
	@Override
	protected void loadPages()
	{
		addPage(Screen.PAGE_DEALS, "deals", Action.LIST_DEALS);
		// The category tabs are only added when fetchCategories returns true. Otherwise only the
		// general tab is shown until the callback rebuilds the pages.
		if (ContentDao.fetchCategories("category", new Callback<CategoryList>(getActivity())
		{
			@Override
			public void onSuccess(CategoryList result)
			{
				rebuildPages();
			}
		}))
		{
			List<Category> categoryList = ContentDao.getCategoryList("category");
			ContentDao.sortCategories(categoryList);
			for (Category t : categoryList)
			{
				String cacheTag = "deals_" + String.valueOf(t.getId());
				String title = t.getId() + " - " + t.getTitle();
				// A category with subcategories opens the categorized deals page. A category
				// without any opens the plain deals page.
				if (t.getChildren().isEmpty())
					addPageWithSuffix(Screen.PAGE_DEALS, cacheTag, Action.LIST_CATEGORY_DEALS, title);
				else
					addPageWithSuffix(Screen.PAGE_CATEGORIZED_DEALS, cacheTag, Action.LIST_CATEGORY_DEALS, title);
			}
		}
	}

	@Override
	protected String getLocalizedTitle(String tag)
	{
		if (tag.startsWith("deals_"))
		{
			// substring(6) drops the "deals_" prefix. For example, "deals_12" gives id 12, whose
			// title is then looked up in the category map.
			long localId = Long.parseLong(tag.substring(6));
			return ContentDao.getCategories("category").get(localId).getTitle();
		}
		return super.getLocalizedTitle(tag);
	}

	@Override
	public Screen getDetailScreen()
	{
		return Screen.POST_DETAILS;
	}

	@Override
	public Screen getScreen()
	{
		return Screen.DEALS;
	}

	@Override
	public String getTrackingName()
	{
		return "Travel Deals";
	}

	@Override
	protected boolean isCompactTabs()
	{
		return false;
	}
}
