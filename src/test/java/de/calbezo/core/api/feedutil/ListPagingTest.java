/*
 * Checks how FeedPageMerger places fixed contents into a page of posts, and how ListPaging counts
 * pages. The fixed content has entries for page 1, for every page (page null), for page 2, and one
 * past the page's end. The expected lists show 1-based insertion and lower priority first at a
 * shared position. They also show page-less content moved rather than duplicated, and overflow
 * appended.
 */
package de.calbezo.core.api.feedutil;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.FeedPageMerger;
import de.calbezo.core.api.ModelUnwrapper;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostList;

/** Fixed contents merged into feed pages (E9): page rule, 1-based positions, priority order, de-duplication. */
@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {
	private static PostList page(final long... ids) {
		final PostList list = new PostList();
		for (final long id : ids) {
			// Each post is parsed from JSON holding only an id, with the API's Gson setup.
			list.add(Api.gsonBuilder.create().fromJson("{\"id\":" + id + "}", Post.class));
		}
		return list;
	}

	private static List<Long> ids(final List<Post> posts) {
		return posts.stream().map(Post::getId).collect(Collectors.toList());
	}

	@Test
	public void fixedContentsLandOnTheirPageAndPosition() throws Exception {
		final FixedContent fixed = Api.gsonBuilder.create().fromJson("{\"post\":["
				+ "{\"page\":1,\"position\":3,\"priority\":2,\"content\":{\"id\":91}},"
				+ "{\"page\":1,\"position\":3,\"priority\":1,\"content\":{\"id\":90}},"
				+ "{\"page\":null,\"position\":1,\"priority\":1,\"content\":{\"id\":3}},"
				+ "{\"page\":2,\"position\":1,\"priority\":0,\"content\":{\"id\":92}},"
				+ "{\"page\":1,\"position\":99,\"priority\":1,\"content\":{\"id\":93}}]}", FixedContent.class);
		// The fixed content is unwrapped once and then reused for both pages.
		ModelUnwrapper.INSTANCE.apply(fixed);
		// Trace: id 3 is page-less at position 1, so it is pulled from the page and put first; 90
		// and 91 share position 3, priority 1 before 2; position 99 is past the list, so 93 goes
		// last.
		final PostList first = (PostList) new FeedPageMerger(1).apply(page(1, 2, 3, 4), fixed);
		// page-less content on every page (and taken out of its old place), same position by priority, overflow appended
		assertEquals(List.of(3L, 1L, 90L, 91L, 2L, 4L, 93L), ids(first));
		// On page 2, 92 (priority 0) and the page-less 3 (priority 1) both take position 1, ahead
		// of the only list post 5.
		assertEquals(List.of(92L, 3L, 5L), ids((PostList) new FeedPageMerger(2).apply(page(5), fixed)));
		// fixed (marked) posts do not count towards the next page to load: 4 list posts at 15 per page -> page 2
		assertEquals(2, ListPaging.countPages(first, 15));
	}
}
