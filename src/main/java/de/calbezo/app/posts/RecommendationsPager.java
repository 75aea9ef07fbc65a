/*
 * Builds the recommendation tabs: one base tab, plus one tab for each recommendation tag.
 * ContentDao.fetchCategories decides whether the tag list is read now. Its callback calls
 * rebuildPages after a successful fetch, which runs loadPages again. Each tag tab gets the tag
 * "recommendations_<id>", and getLocalizedTitle turns that back into the tag's title.
 */
package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.Action;

import java.util.List;

public class RecommendationsPager extends BasePostsMenu
{
	@Override
	protected void loadPages()
	{
		addPage(Screen.PAGE_RECOMMENDATIONS, "recommendations", Action.LIST_RECOMMENDATIONS);
		// The tag tabs are only added when fetchCategories returns true. Otherwise only the base
		// tab is present until the callback rebuilds the pages.
		if (ContentDao.fetchCategories("post_tag_recommendation", new Callback<CategoryList>(getActivity())
		{
			@Override
			public void onSuccess(CategoryList result)
			{
				rebuildPages();
			}
		}))
		{
			List<Category> recommendationTags = ContentDao.getCategoryList("post_tag_recommendation");
			ContentDao.sortCategories(recommendationTags);
			for (Category t : recommendationTags)
				addPageWithSuffix(Screen.PAGE_RECOMMENDATIONS, "recommendations_" + String.valueOf(t.getId()), Action.LIST_CATEGORY_RECOMMENDATIONS, t.getId() + " - " + t.getTitle());
		}
	}

	@Override
	protected String getLocalizedTitle(String tag)
	{
		if (tag.startsWith("recommendations_"))
		{
			// substring(16) drops the 16-character "recommendations_" prefix. For example,
			// "recommendations_42" gives id 42, whose title is then looked up in the tag map.
			long localId = Long.parseLong(tag.substring(16));
			return ContentDao.getCategories("post_tag_recommendation").get(localId).getTitle();
		}
		return super.getLocalizedTitle(tag);
	}

	@Override
	public Screen getScreen()
	{
		return Screen.RECOMMENDATIONS;
	}

	@Override
	public String getTrackingName()
	{
		return "Recommendations";
	}

	@Override
	protected boolean isCompactTabs()
	{
		return false;
	}
}
