/*
 * Request for a page of posts, and base for the other post list requests. The constructor turns
 * its arguments into the query values: 0/1 flags, a "publish" status or null, and comma-joined id
 * strings. loadDataFromNetwork passes them all to getPosts.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.types.PostList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PostListRequest extends RetrofitSpiceRequest<PostList, MainApiService> {
    /**
     * Protected so subclasses can send these prepared values to their own service calls.
     */
    protected final String includeIds;
    protected final String sortBy;
    protected final String excludeIds;
    protected final String status;
    protected final int page;
    protected final int perPage;
    protected final int featured;

    public PostListRequest(final int lPage,
                           final int lPerPage,
                           final boolean lPublished,
                           final List<String> lIncludeIds,
                           final String... lSortAndExcludeIds) {
        // Delegates with featured set to false.
        this(lPage, lPerPage, lPublished, false, lIncludeIds, lSortAndExcludeIds);
    }

    public PostListRequest(final int lPage,
                           final int lPerPage,
                           final boolean lPublished,
                           final boolean lFeatured,
                           final List<String> lIncludeIds,
                           final String... lSortAndExcludeIds) {
        super(PostList.class, MainApiService.class);
        page = lPage;
        perPage = lPerPage;
        featured = lFeatured ? 1 : 0;
        status = lPublished ? "publish" : null;
        // the first value is the sort field; with more than one value, all of them are joined into the exclude list
        if (lSortAndExcludeIds.length > 0) {
            sortBy = lSortAndExcludeIds[0];
            // For example ("date") gives sortBy "date" and no exclude list, while ("date", "5",
            // "7") gives sortBy "date" and excludeIds "date,5,7".
            excludeIds = lSortAndExcludeIds.length > 1 ? join(Arrays.asList(lSortAndExcludeIds), ',') : null;
        } else {
            sortBy = null;
            excludeIds = null;
        }
        // Null or empty include lists become null; ["4", "9"] becomes "4,9".
        includeIds = (lIncludeIds != null && !lIncludeIds.isEmpty()) ? join(lIncludeIds, ',') : null;
    }

    /**
     * Constructs a single string from the given non-null objects,
     * separated by the given delimiter.
     */
    protected final String join(final Iterable<?> lTs, final char lSeparator) {
        final StringBuilder builder = new StringBuilder();
        Object t;
        for (final Iterator<?> it = lTs.iterator(); it.hasNext(); ) {
            t = it.next();
            // Null elements are skipped, and an empty iterable gives an empty string.
            if (t != null) {
                builder.append(t.toString());
                if (it.hasNext()) {
                    builder.append(lSeparator);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public PostList loadDataFromNetwork() {
        return getService().getPosts(includeIds, page, perPage, featured, status, excludeIds, sortBy);
    }
}
