/*
 * Upload request that sends an image as the "thumbnail" field of a post with the given id, reusing
 * FileUploadRequest for file preparation and cleanup.
 */
package de.calbezo.core.api.request;

import android.content.Context;
import android.net.Uri;

import de.calbezo.core.api.FileApiService;

import java.util.Map;

import retrofit.client.Response;

public class PostImageUploadRequest extends FileUploadRequest {

    private final long postId;

    public PostImageUploadRequest(final long lPostId,
                                  final String transactionId,
                                  final Uri lImageUri,
                                  final Context lContext) {
        super("thumbnail", transactionId, lImageUri, lContext);
        postId = lPostId;
    }

    @Override
    protected Response upload(final Map<String, Object> params) {
        // getService is typed by the parent's generic, and the cast names FileApiService
        // explicitly for uploadPostImage.
        return ((FileApiService) getService()).uploadPostImage(postId, params);
    }

    public static String getTransactionId(final Response response) {
        // FileUploadRequest is package-private, so this public wrapper lets code outside the
        // package read the transaction id header.
        return FileUploadRequest.getTransactionId(response);
    }
}
