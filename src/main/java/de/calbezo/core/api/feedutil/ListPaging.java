/*
 * Prepares feed pages: merges a page's fixed posts into a post list, marks fixed content, and
 * counts pages from unmarked posts only. markFixedContent sets the flag that countPages skips, so
 * marked fixed posts add no pages.
 */
package de.calbezo.core.api.feedutil;

import android.annotation.SuppressLint;

import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.model.FixedContentPost;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ListPaging {
    /**
     * Inserts the fixed posts meant for the given page at their positions,
     * removing posts of the list that are already among them.
     */
    @SuppressLint({"UseSparseArrays"})
    public static PostList insertFixedContent(PostList postList, List<FixedContentPost> fixedPosts, int page) {
        ArrayList pageFixedPosts = new ArrayList();
        HashSet fixedIds = new HashSet();
        for (FixedContentPost fixedContentPost : fixedPosts) {
            // A fixed post with no page is used on every page; only content with a positive id is
            // tracked for duplicate removal.
            if (fixedContentPost.getPage() == null || fixedContentPost.getPage().intValue() == page) {
                pageFixedPosts.add(fixedContentPost);
                if (fixedContentPost.getContent().getId() > 0) {
                    fixedIds.add(fixedContentPost.getContent().getId());
                }
            }
        }
        if (!pageFixedPosts.isEmpty()) {
            // Matches are collected first and removed in one removeAll, so the list is not changed
            // while it is being iterated.
            ArrayList duplicates = new ArrayList();
            Iterator it = postList.iterator();
            while (it.hasNext()) {
                Post post = (Post) it.next();
                if (fixedIds.contains(post.getId())) {
                    duplicates.add(post);
                }
            }
            if (!duplicates.isEmpty()) {
                postList.removeAll(duplicates);
            }
            // Sorting by position and then priority makes the offset below place posts with the
            // same position in priority order.
            Collections.sort(pageFixedPosts, new FeedItemComparator());
            // Counts the posts already inserted per position
            HashMap insertedAtPosition = new HashMap();
            for (FixedContentPost fixedContentPost : (ArrayList<FixedContentPost>) pageFixedPosts) {
                int offset;
                if (insertedAtPosition.containsKey(fixedContentPost.getPosition())) {
                    offset = (Integer) insertedAtPosition.get(fixedContentPost.getPosition());
                } else {
                    insertedAtPosition.put(fixedContentPost.getPosition(), 0);
                    offset = 0;
                }
                // Positions are 1-based in the final list: a post at position 3 with one post
                // already inserted there goes to index 2 + 1 = 3, and position 0 or below maps to
                // the front. Because lower positions are inserted first, they shift the list
                // before later ones are placed. An index past the end appends instead.
                int index = Math.max(0, fixedContentPost.getPosition().intValue() - 1) + offset;
                if (index <= postList.size()) {
                    postList.add(index, fixedContentPost.getContent());
                } else {
                    postList.add(fixedContentPost.getContent());
                }
                // Counts this insertion so the next post with the same position lands right after
                // it.
                insertedAtPosition.put(fixedContentPost.getPosition(), Integer.valueOf(((Integer) insertedAtPosition.get(fixedContentPost.getPosition())).intValue() + 1));
            }
        }
        return postList;
    }

    /**
     * Counts unmarked posts and returns ceil(count / itemsPerPage) + 1: 25 unmarked posts at 10
     * per page give 3 + 1 = 4, and an empty list gives 1.
     */
    public static int countPages(List<Post> list, int itemsPerPage) {
        int unmarkedPostCount = 0;
        for (Post post : list) {
            if (!post.isMarked()) {
                unmarkedPostCount++;
            }
        }
        return (int) (Math.ceil((double) (unmarkedPostCount * 1) / (double) itemsPerPage) + 1.0d);
    }

    /**
     * Sets marked on each fixed post's content in place and returns the same object; a null or
     * empty post list passes through unchanged, and null content is skipped.
     */
    public static FixedContent markFixedContent(FixedContent fixedContent) {
        if (fixedContent.getPosts() != null) {
            if (!fixedContent.getPosts().isEmpty()) {
                for (FixedContentPost fixedContentPost : fixedContent.getPosts()) {
                    if (fixedContentPost.getContent() != null) {
                        fixedContentPost.getContent().setMarked(true);
                    }
                }
            }
        }
        return fixedContent;
    }
}
