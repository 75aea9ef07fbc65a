package de.calbezo.core.base;

import android.net.Uri;

public final class UrlBuilder {

    /**
     * Gets a base String and returns an URI with a given parameter at the end
     *
     * @param url   the base string without any parameter
     * @param param the parameter tag
     * @param value the parameter value
     * @return the URI with the new parameter attached
     */
    public static Uri buildUrlWithParam(final String url, final String param, final String value) {

        final Uri uri = Uri.parse(url);
        final Uri.Builder builder = uri.buildUpon();
        // Appends rather than replaces, and encodes the value: "list?a=1" with ("a", "2") gives
        // "list?a=1&a=2".
        builder.appendQueryParameter(param, value);

        return builder.build();
    }
}
