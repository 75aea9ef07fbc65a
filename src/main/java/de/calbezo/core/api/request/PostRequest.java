/*
 * Request that fetches one post by a string id through MainApiService, with no token.
 * PostByIdRequest instead takes a long id and can add a token or ask for a random post.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.model.Post;

public class PostRequest extends RetrofitSpiceRequest<Post, MainApiService> {

    private final String postId;

    public PostRequest(final String lPostId) {
        super(Post.class, MainApiService.class);
        postId = lPostId;
    }

    @Override
    public Post loadDataFromNetwork() {
        return getService().getPost(postId);
    }
}
