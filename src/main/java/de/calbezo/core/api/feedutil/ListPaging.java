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
    public static PostList insertFixedContent(PostList postList, List<FixedContentPost> list, int i) {
        ArrayList arrayList = new ArrayList();
        HashSet hashSet = new HashSet();
        for (FixedContentPost fixedContentPost : list) {
            // A null page means the fixed post belongs to every page.
            if (fixedContentPost.getPage() == null || fixedContentPost.getPage().intValue() == i) {
                arrayList.add(fixedContentPost);
                // Only positive ids take part in de-duplication.
                if (fixedContentPost.getContent().getId() > 0) {
                    hashSet.add(fixedContentPost.getContent().getId());
                }
            }
        }
        if (!arrayList.isEmpty()) {
            ArrayList arrayList2 = new ArrayList();
            Iterator it = postList.iterator();
            while (it.hasNext()) {
                Post post = (Post) it.next();
                // List posts that also appear as fixed content are removed, so each shows once.
                if (hashSet.contains(post.getId())) {
                    arrayList2.add(post);
                }
            }
            if (!arrayList2.isEmpty()) {
                postList.removeAll(arrayList2);
            }
            // Sorting by position, then priority, fixes the insertion order the per-position
            // offsets below rely on.
            Collections.sort(arrayList, new FeedItemComparator());
            // Counts the posts already inserted per position
            HashMap hashMap = new HashMap();
            for (FixedContentPost fixedContentPost2 : (ArrayList<FixedContentPost>) arrayList) {
                int offset;
                if (hashMap.containsKey(fixedContentPost2.getPosition())) {
                    offset = (Integer) hashMap.get(fixedContentPost2.getPosition());
                } else {
                    hashMap.put(fixedContentPost2.getPosition(), 0);
                    offset = 0;
                }
                // Positions are 1-based and the offset keeps same-position posts in priority
                // order. Example: two posts at position 3 land at indices 2 and 3; position 0 is
                // treated like 1.
                int intValue = Math.max(0, fixedContentPost2.getPosition().intValue() - 1) + offset;
                // A position past the end of the list appends instead of throwing.
                if (intValue <= postList.size()) {
                    postList.add(intValue, fixedContentPost2.getContent());
                } else {
                    postList.add(fixedContentPost2.getContent());
                }
                hashMap.put(fixedContentPost2.getPosition(), Integer.valueOf(((Integer) hashMap.get(fixedContentPost2.getPosition())).intValue() + 1));
            }
        }
        return postList;
    }

    /**
     * Counts pages from unmarked posts only, plus one extra page. Example: 25 unmarked posts at 10
     * per page gives ceil(2.5) + 1 = 4.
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
     * Flags every fixed post's content as marked, so countPages skips it; null contents are passed
     * over and null or empty posts leave it unchanged.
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
