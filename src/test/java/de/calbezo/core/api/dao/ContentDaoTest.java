/*
 * Exercises ContentDao's stored state. Posts and categories written by Meta.saveItemManagerData
 * come back after ContentDao.reset reloads. A file with unreadable content loads as an empty store
 * and is deleted, and a missing file also loads empty. A second test shows categories titled
 * Uncategorized, in any case and under any type, kept only in the uncategorized map.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.core.api.Meta;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppStorage;

/** The item store file (files/<cc>_item_manager.dat): what the app keeps between starts. */
@RunWith(RobolectricTestRunner.class)
public class ContentDaoTest {
	@Test
	public void storeSurvivesARestartAndACorruptFileStartsEmpty() throws Exception {
		// reset reloads from the store file, so the test starts from whatever is on disk.
		ContentDao.reset();
		final Post post = AppInfo.getGson().fromJson("{\"id\":7,\"title\":\"Kept deal\"}", Post.class);
		ContentDao.storePosts("deals", new ArrayList<>(List.of(post)));
		ContentDao.getCategories("category").put(5L, new Category(5, "Tech"));
		// Writes the posts and categories to the file that the next reset reads back.
		Meta.saveItemManagerData();

		ContentDao.reset();
		assertEquals("Kept deal", ContentDao.getPosts("deals").get(0).getTitle());
		assertEquals("Tech", ContentDao.getCategories("category").get(5L).getTitle());

		final File file = new File(AppStorage.getFilesDir(), Meta.getItemManagerPath());
		// Overwrites the store with bytes that are not a valid store.
		Files.write(file.toPath(), "not a store".getBytes());
		ContentDao.reset();
		assertTrue(ContentDao.getPosts("deals").isEmpty());
		// The load does not just ignore the unreadable file, it removes it.
		assertFalse("corrupt file removed", file.exists());
		ContentDao.reset(); // no file at all
		assertTrue(ContentDao.getCategories("category").isEmpty());
	}

	@Test
	public void categoriesTitledUncategorizedMoveToTheirOwnMap() {
		ContentDao.reset();
		ContentDao.getCategories("category").put(1L, new Category(1, "Uncategorized"));
		ContentDao.getCategories("category").put(2L, new Category(2, "uncategorized"));
		ContentDao.getCategories("shop").put(3L, new Category(3, "Uncategorized"));
		ContentDao.getCategories("shop").put(4L, new Category(4, "Amazon"));
		// The Uncategorized entry put under shop moved away; only id 4 stays.
		assertEquals("[4]", ContentDao.getCategories("shop").keySet().toString());
		assertTrue(ContentDao.getCategories("category").isEmpty());
		// TreeSet sorts the ids so the check does not depend on map order; id 2 shows the title
		// match ignores case.
		assertEquals("[1, 2, 3]", new TreeSet<>(ContentDao.getCategories("uncategorized").keySet()).toString());
	}
}
