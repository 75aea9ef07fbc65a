/*
 * Orders fixed feed posts by ascending position and breaks ties by ascending priority, which is
 * the order ListPaging inserts them in.
 */
package de.calbezo.core.api.feedutil;

import de.calbezo.core.api.model.FixedContentPost;

import java.util.Comparator;

public class FeedItemComparator implements Comparator<FixedContentPost> {
    @Override
    public int compare(FixedContentPost left, FixedContentPost right) {
        int compareTo = left.getPosition().compareTo(right.getPosition());
        if (compareTo == 0) {
            return left.getPriority().compareTo(right.getPriority());
        }
        return compareTo;
    }
}
