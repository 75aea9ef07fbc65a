/*
 * Holds the app's server-side configuration as read by Gson: the required Android version and
 * update message, cache lifetimes and modification times per resource, HTML tag lists for the page
 * head and body, and feed category mappings. Private nested classes mirror the JSON sections, and
 * the public getters fall back to a default whenever a section is absent. The static helpers turn
 * asset paths into HTML stylesheet or script tags. They check whether each asset exists under a
 * given cache directory and reference it either by its cached path or by its remote name.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MetaData implements Serializable {

    private static final long serialVersionUID = 7L;

    /**
     * Fallback lifetime used when no cache section is present: 60 minutes, which is 3,600,000 ms.
     */
    public final static long DEFAULT_CACHE_MILLIS = TimeUnit.MINUTES.toMillis(60);

    @SerializedName("versions")
    private Versions versions;

    @SerializedName("cache")
    private Cache cache;

    @SerializedName("html")
    private Html html;

    @SerializedName("feed_categories")
    private FeedCategories feedCategories;

    /**
     * Tags are concatenated in list order. An empty list yields an empty string, and entries that
     * buildTag does not recognise add nothing.
     */
    public static String buildTags(List<String> tags, File cacheDir) {
        StringBuilder builder = new StringBuilder();
        for (String tag : tags) {
            builder.append(buildTag(tag, cacheDir));
        }
        return builder.toString();
    }

    private static String buildCssLink(String url) {
        // Null or empty URLs produce an empty string, so callers can append the result
        // unconditionally.
        return url != null && url.length() > 0 ?
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + url + "\" />" : "";
    }

    private static String buildScriptTag(String url) {
        return url != null && url.length() > 0 ?
                "<script type=\"text/javascript\" src=\"" + url + "\"></script>" : "";
    }

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Builds a stylesheet or script tag; cached files are referenced by their relative path,
     * otherwise only the file name (or the full URL for Google Maps scripts) is used.
     */
    private static String buildTag(String url, File cacheDir) {
        // The url is resolved relative to cacheDir to see whether the asset has already been
        // stored locally.
        File file = new File(cacheDir, url);
        boolean fileExists = file.exists();
        String fileName = file.getName();

        if (fileExists) {
            // For a cached asset, the tag points at the url's own relative path rather than the
            // absolute location under cacheDir.
            if (fileName.endsWith(".css"))
                return buildCssLink(new File(url).getPath());
            if (fileName.endsWith(".js"))
                return buildScriptTag(new File(url).getPath());

            String abspath = file.getAbsolutePath();
            // Files without a .css or .js ending are only emitted if their path contains the
            // Google Maps host.
            if (abspath.contains("maps.googleapis.com"))
                return buildScriptTag(new File(url).getPath());
        } else {
            String fName = getFileName(url);

            if (fName.endsWith(".css"))
                return buildCssLink(fName);
            if (fName.endsWith(".js"))
                return buildScriptTag(fName);

            // A Maps script keeps its full URL because its file name alone would not locate it.
            if (url.contains("maps.googleapis.com"))
                return buildScriptTag(url);
        }

        // Anything that is neither a stylesheet, a script nor a Maps URL yields an empty string.
        return "";
    }

    //<editor-fold desc="getters">

    public long getAssetsModifiedAt() {
        // When the assets section is missing, this returns Long.MAX_VALUE, which compares as later
        // than any real timestamp.
        return cache != null && cache.assets != null ?
                cache.assets.modifiedAt.getTime() : Long.MAX_VALUE;
    }

    public long getCacheMillis(String resource) {
        // max_age is given in minutes, so a value of 30 becomes 1,800,000 ms. A null resource
        // throws NullPointerException because this is a switch on a String.
        switch (resource) {
            case "shops":
            case "top_shops":
                return (cache != null && cache.categories != null && cache.categories.shops != null)
                        ? TimeUnit.MINUTES.toMillis(cache.categories.shops.maxAge) : DEFAULT_CACHE_MILLIS;
            default:
                // Every resource except shops and top_shops uses the lists lifetime.
                return (cache != null && cache.lists != null)
                        ? TimeUnit.MINUTES.toMillis(cache.lists.maxAge) : DEFAULT_CACHE_MILLIS;
        }
    }

    public long getCategoryModifiedAt(String category) {
        if (cache == null || cache.categories == null) {
            return Long.MAX_VALUE;
        }

        // Category names map to the matching config. Any unlisted name, including none of the shop
        // or tag aliases, falls back to the deals config.
        switch (category) {
            case "post_tag":
            case "post_tag_recommendation":
                return cache.categories.tags != null ? cache.categories.tags.modifiedAt.getTime() : Long.MAX_VALUE;
            case "shop_top":
            case "shop":
                return cache.categories.shops != null ? cache.categories.shops.modifiedAt.getTime() : Long.MAX_VALUE;
            case "beratungscat":
                return cache.categories.consulting != null ? cache.categories.consulting.modifiedAt.getTime() : Long.MAX_VALUE;
            case "userdealcat":
                return cache.categories.userDeals != null ? cache.categories.userDeals.modifiedAt.getTime() : Long.MAX_VALUE;
            default:
                return cache.categories.deals != null ? cache.categories.deals.modifiedAt.getTime() : Long.MAX_VALUE;
        }
    }

    public List<String> getBodyTags() {
        // A missing section yields a new empty list on each call. Otherwise the deserialized list
        // itself is returned, not a copy.
        return html != null && html.body != null ? html.body : new ArrayList<String>();
    }

    public List<String> getHeadTags() {
        return html != null && html.head != null ? html.head : new ArrayList<String>();
    }

    public int getAndroidVersion() {
        // Returns 0 when no versions section was received.
        return versions != null ? versions.android : 0;
    }

    public String getUpdateMessage() {
        if (versions != null && versions.androidUpdateMessage != null) {
            // Only a device language of "de" selects German; every other language gets English.
            // The chosen text may still be null if the JSON omitted it.
            String language = Locale.getDefault().getLanguage();

            switch (language) {
                case "de":
                    return versions.androidUpdateMessage.de;
                default:
                    return versions.androidUpdateMessage.en;
            }
        }
        return null;
    }

    public long getListsModifiedAt() {
        // Unlike the other modified-at getters, a missing value here gives 0 rather than
        // Long.MAX_VALUE.
        return cache != null && cache.lists != null && cache.lists.modifiedAt != null
                ? cache.lists.modifiedAt.getTime() : 0;
    }

    public List<CategoryNode> getCategoryMappings() {
        // Returns the deserialized mapping list itself, or a new empty list when it is absent.
        return feedCategories != null && feedCategories.mapping != null ? feedCategories.mapping : new ArrayList<CategoryNode>();
    }

    //</editor-fold>

    private static class Versions implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("android")
        private int android;

        @SerializedName("android_update_message")
        private UpdateMessage androidUpdateMessage;

    }

    private static class UpdateMessage implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("de")
        private String de;

        @SerializedName("en")
        private String en;

    }

    private static class Cache implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("lists")
        private CachingConfig lists;

        @SerializedName("assets")
        private CachingConfig assets;

        @SerializedName("categories")
        private Categories categories;

    }

    private static class Categories implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("deals")
        private CachingConfig deals;

        @SerializedName("user_deals")
        private CachingConfig userDeals;

        @SerializedName("consulting")
        private CachingConfig consulting;

        @SerializedName("shops")
        private CachingConfig shops;

        @SerializedName("tags")
        private CachingConfig tags;

    }

    private static class CachingConfig implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Read in minutes; getCacheMillis converts it to milliseconds.
         */
        @SerializedName("max_age")
        private int maxAge;

        @SerializedName("modified_at")
        private Date modifiedAt;

    }

    private static class Html implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("head")
        private List<String> head;

        @SerializedName("body")
        private List<String> body;

    }

    private static class FeedCategories implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("modified_at")
        private Date modifiedAt;

        @SerializedName("mapping")
        private List<CategoryNode> mapping;
    }

}
