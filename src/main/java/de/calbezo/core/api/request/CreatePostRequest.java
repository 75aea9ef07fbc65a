/*
 * Authenticated request that creates a post. Title, excerpt, body text, meta fields and category
 * ids are packed into a PostBody at construction. loadDataFromNetwork sends that body after
 * prepareBody has set the current token as its session id.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.bodies.MetaField;
import de.calbezo.core.api.bodies.PostBody;

import java.util.List;

import retrofit.client.Response;

public class CreatePostRequest extends AuthenticatedRequest<Response> {

    public CreatePostRequest(final String lTitle,
                             final String lExcerpt,
                             final String lBody,
                             final List<MetaField> lMetaFields,
                             final List<Long> lCategoryIds) {
        super(Response.class, new PostBody(lTitle, lExcerpt, lBody, lMetaFields, lCategoryIds));
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().createPost(prepareBody());
    }
}
