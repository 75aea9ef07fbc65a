/*
 * Request for a single post by numeric id. It can optionally send the current token, and a special
 * id asks for a random post instead.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.model.Post;

public class PostByIdRequest extends AuthenticatedRequest<Post> {

    /**
     * Passing this id makes loadDataFromNetwork call getRandomPost and ignore withAuth.
     */
    public static final long RANDOM_POST_ID = -1;

    private final long postId;
    private final boolean withAuth;

    public PostByIdRequest(final long lPostId, final boolean lWithAuth) {
        // No body is given, so prepareBody is never needed here; only getToken is used, as a call
        // parameter.
        super(Post.class, null);
        postId = lPostId;
        withAuth = lWithAuth;
    }

    @Override
    public Post loadDataFromNetwork() {
        if (postId == RANDOM_POST_ID) {
            return getService().getRandomPost();
        } else {
            return withAuth
                    ? getService().getPost(postId, getToken())
                    : getService().getPost(postId);
        }
    }
}
