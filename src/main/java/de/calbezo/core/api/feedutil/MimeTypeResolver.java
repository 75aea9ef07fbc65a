/*
 * Finds a MIME type for a Uri in one of two ways. Content Uris ask their provider through the
 * ContentResolver, and all other Uris map their file extension through MimeTypeMap. Either lookup
 * can return null when no type is known.
 */
package de.calbezo.core.api.feedutil;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public final class MimeTypeResolver {
    /**
     * Content Uris are asked from their provider; file Uris are looked up by extension.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Lower-casing matters because MimeTypeMap is keyed by lower-case extensions, so
        // "PHOTO.JPG" still resolves to the JPEG type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
