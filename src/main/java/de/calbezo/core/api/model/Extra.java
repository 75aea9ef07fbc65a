/*
 * Models an extra link shown with content, with a numeric type, titles, URL, image and position
 * read from JSON. getType maps the numeric code onto the enum by ordinal, and loadImage shows the
 * image with a fallback icon.
 */
package de.calbezo.core.api.model;

import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.DrawableRes;
import de.calbezo.core.base.ImageLoader;

public class Extra extends ApiEntity {

    /**
     * Each constant's ordinal is the JSON type code, so reordering or inserting constants changes
     * the mapping.
     */
    public static enum Type {
        NONE, LINK, AMAZON_RATING, TESTBERICHTE, FACEBOOK, YOUTUBE,
        RESERVED_6, ITUNES_STORE, RESERVED_8, PLAY_STORE, METACRITIC, RESERVED_11, EBAY,
        VOUCHER;


    }

    @SerializedName("type")
    private int type;

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("url")
    private String url;

    @SerializedName("image")
    private String image;

    @SerializedName("position")
    private int position;


    public void loadImage(ImageView view) {
        // If the image cannot be loaded, the launch icon is shown instead.
        ImageLoader loader = new ImageLoader(getImage(), view).setErrorResource(DrawableRes.ic_launch_24dp);
        loader.execute();
    }

    public String getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        // Codes 1 to 13 map by ordinal, so 4 gives FACEBOOK. A code of 0, a negative code or one
        // of 14 and above gives LINK, so NONE is never returned.
        return type > 0 && type < Type.values().length ? Type.values()[type] : Type.LINK;
    }

    public String getUrl() {
        return url;
    }
}
