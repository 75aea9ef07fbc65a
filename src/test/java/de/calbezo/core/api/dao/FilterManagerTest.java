/*
 * Builds a small category tree before each test: Tech with child Phones, plus Home, and two post
 * tags, all in ContentDao. It then toggles filters the way FilterManager's toggle methods are
 * called and checks isMatchingFilter and isMatchingPushTagFilter. Category ids arrive as
 * comma-separated strings. Matching covers children of a toggled parent, tolerates blanks and
 * stray commas, and depends on the content type.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.core.api.model.Category;
import de.calbezo.core.base.AppInfo;

/** Category filter and push tag filter: toggles as the filter screens make them, and what then matches. */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {
	private Category tech;

	private static Category category(final String json) {
		return AppInfo.getGson().fromJson(json, Category.class);
	}

	@Before
	public void categories() {
		// Resets the store so categories from another test do not carry over.
		ContentDao.reset();
		tech = category("{\"id\":10,\"title\":\"Tech\",\"type\":\"category\"}");
		final Category phones = category("{\"id\":11,\"title\":\"Phones\",\"type\":\"category\",\"parent\":10}");
		// Child and parent links are set explicitly, in addition to the parent id in the JSON.
		tech.addChild(phones);
		phones.setParent(tech);
		ContentDao.getCategories("category").put(10L, tech);
		ContentDao.getCategories("category").put(11L, phones);
		ContentDao.getCategories("category").put(20L, category("{\"id\":20,\"title\":\"Home\",\"type\":\"category\"}"));
		ContentDao.getCategories("post_tag").put(30L, new Category(30, "Apple"));
		ContentDao.getCategories("post_tag").put(31L, new Category(31, "Lego"));
	}

	@Test
	public void togglingACategoryFiltersItAndItsChildren() {
		// Nothing matches before any category is toggled.
		assertFalse("no filter set yet", FilterManager.isMatchingFilter("10", "post", false));
		FilterManager.toggleCategory(tech);
		assertTrue(FilterManager.isMatchingFilter("10", "post", false));
		// Id 11 matches only through its parent 10; spaces and a trailing comma are ignored, and a
		// null content type still matches.
		assertTrue("child goes with its parent", FilterManager.isMatchingFilter(" 11, ", null, false));
		assertTrue("a leading comma", FilterManager.isMatchingFilter(",10", "post", false));
		assertFalse(FilterManager.isMatchingFilter("20", "post", false));
		assertFalse("unknown content type", FilterManager.isMatchingFilter("10", "shop", false));
		// A second toggle on the same category removes it, and its child stops matching too.
		FilterManager.toggleCategory(tech);
		assertFalse(FilterManager.isMatchingFilter("11", "post", false));
	}

	@Test
	public void basicCategoriesAlwaysMatchAndPushTagsToggle() {
		// A basic category is toggled apart from the normal filter, which stays empty in this
		// test.
		FilterManager.toggleBasicCategory(ContentDao.getCategories("category").get(11L));
		// The list 20,11 matches though 20 alone does not, because 11 is now a basic category.
		assertTrue(FilterManager.isMatchingFilter("20,11", "post", false));
		// Excluded ids come back as strings with a leading minus.
		assertEquals("-11", FilterManager.getExcludedCategoryIds("all_posts").get(0));

		assertFalse("no push tags chosen yet", FilterManager.isMatchingPushTagFilter("30"));
		FilterManager.togglePushTag(ContentDao.getCategories("post_tag").get(30L));
		assertTrue(FilterManager.isMatchingPushTagFilter("30"));
		// Only the toggled tag 30 matches; 31 was never chosen.
		assertFalse(FilterManager.isMatchingPushTagFilter("31"));
	}
}
