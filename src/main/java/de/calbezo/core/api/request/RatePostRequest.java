/*
 * Authenticated request that rates a post. The rating goes into a RatingBody, and the post id is
 * passed as a separate argument along with the prepared body.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.bodies.RatingBody;
import de.calbezo.core.api.response.RatingResponse;

public class RatePostRequest extends AuthenticatedRequest<RatingResponse> {

    private final long postId;

    public RatePostRequest(final long lPostId, final int lRating) {
        super(RatingResponse.class, new RatingBody(lRating));

        postId = lPostId;
    }

    @Override
    public RatingResponse loadDataFromNetwork() {
        return getService().ratePost(postId, prepareBody());
    }
}
