/*
 * Base for image upload requests that send a multipart-style parameter map to FileApiService. The
 * constructor stores the transaction id and the image under a field name. A local path is wrapped
 * at once as a TypedFile, while a web URL stays a Uri. When the request runs, a Uri is first
 * downloaded into a temporary local file, then the subclass's upload sends the map, and the
 * temporary file is deleted afterwards.
 */
package de.calbezo.core.api.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.FileApiService;
import de.calbezo.core.base.ImageProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

abstract class FileUploadRequest extends RetrofitSpiceRequest<Response, FileApiService> {
    /**
     * Holds "transaction_id" and the image field; loadDataFromNetwork may replace the image entry
     * before upload reads the map.
     */
    private final Map<String, Object> params = new HashMap<>();
    private final boolean pngFormat;
    private final String fieldName;
    private Context context;

    FileUploadRequest(final String lFieldName, final String transactionId, final Uri lImageUri, final Context lContext) {
        super(Response.class, FileApiService.class);
        // Format is judged only by the URI text ending in "png"; anything else is sent as
        // image/jpg.
        pngFormat = lImageUri.toString().endsWith("png");
        fieldName = lFieldName;
        context = lContext;
        params.put("transaction_id", transactionId);
        final boolean isWebUrl = Patterns.WEB_URL.matcher(lImageUri.toString()).matches();
        final Object field = isWebUrl
                ? lImageUri
                : new TypedFile(pngFormat ? "image/png" : "image/jpg", new File(lImageUri.getPath()));
        params.put(lFieldName, field);
    }


    /**
     * Scans all response headers with a case-insensitive name match; if the header appears more
     * than once the last value wins, and null is returned when it is absent.
     */
    public static String getTransactionId(final Response response) {
        String transactionId = null;
        for (final Header header : response.getHeaders()) {
            if ("X-Api-Transaction-Id".equalsIgnoreCase(header.getName())) {
                transactionId = header.getValue();
            }
        }
        return transactionId;
    }

    @Override
    public final Response loadDataFromNetwork() throws IOException {
        try {
            File file = null;
            if (params.get(fieldName) instanceof Uri) {
                // a web URL was given: load the image and store it in a local file before uploading
                final String uri = params.get(fieldName).toString();
                final Bitmap bitmap = ImageProvider.loadThumbnail(uri);
                if (bitmap != null) {
                    // For example, PostImageUploadRequest with a png URL gives
                    // "PostImageUploadRequest_thumbnail.png".
                    final String fileName = getClass().getSimpleName() + "_" + fieldName + (pngFormat ? ".png" : ".jpg");
                    file = ImageProvider.saveBitmap(bitmap, fileName, pngFormat, context);
                } else {
                    throw new IOException("Image " + uri + " could not be loaded");
                }
                // The Uri entry is replaced so upload receives a file, the same as for local
                // images.
                params.put(fieldName, new TypedFile(pngFormat ? "image/png" : "image/jpg", file));
            }

            // Only the downloaded temporary file is deleted below; a local file given by the
            // caller is left in place.
            final Response response = upload(params);

            if (file != null) {
                // Files.delete needs API 26 (Android O) and throws on failure; older versions use
                // File.delete, which only returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.delete(file.toPath());
                } else {
                    file.delete();
                }
            }
            // The Context is dropped after the run, on success here and on failure in the catch,
            // so the finished request holds no reference to it.
            context = null;
            return response;
        } catch (final Exception e) {
            context = null;
            throw e;
        }
    }

    /**
     * Subclasses send the prepared map to their endpoint; the map then holds the transaction id
     * and a TypedFile under the field name.
     */
    protected abstract Response upload(final Map<String, Object> params);
}
