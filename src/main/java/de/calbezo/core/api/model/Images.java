/*
 * Holds the URLs of one image in several variants as read from JSON. The small, medium and large
 * getters drop empty values and a size that repeats the next smaller one. getImageUrl picks a
 * variant by Size, and LARGE falls back to medium and then small.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Images implements Serializable {

    private static final long serialVersionUID = 1L;


    @SerializedName("small")
    private String small;

    @SerializedName("medium")
    private String medium;

    @SerializedName("large")
    private String large;

    /**
     * Filled from whichever of the listed keys the payload uses.
     */
    @SerializedName(value = "deal_list", alternate = {"magazine_list_large", "guide_list_large"})
    private String dealList;

    @SerializedName("top_deal_slider")
    private String topDealSlider;

    @SerializedName("deal_detail")
    private String dealDetail;

    @SerializedName(value = "magazine_list", alternate = {"magazine_list_small", "guide_list_small"})
    private String magazineList;

    public String getLarge() {
        // Compares against getMedium, which is already deduplicated. So when small, medium and
        // large are all "a", medium becomes null and large still returns "a".
        return TextUtils.isEmpty(large) || TextUtils.equals(large, getMedium()) ? null : large;
    }

    public String getMedium() {
        return TextUtils.isEmpty(medium) || TextUtils.equals(medium, getSmall()) ? null : medium;
    }

    public String getSmall() {
        return TextUtils.isEmpty(small) ? null : small;
    }

    public enum Size {
        SMALL, MEDIUM, LARGE, HUGE, WIDE, FIT, ORIGINAL
    }

    /**
     * ORIGINAL, FIT, WIDE and HUGE return their raw field, possibly null or empty, without
     * filtering. LARGE, MEDIUM and SMALL fall through to the next smaller size while the result is
     * null; for example, an empty large, medium "m" and small "s" give "m" for LARGE.
     */
    public String getImageUrl(Size size) {
        String url;
        switch (size) {
            case ORIGINAL:
                url = topDealSlider;
                break;
            case FIT:
                url = magazineList;
                break;
            case WIDE:
                url = dealList;
                break;
            case HUGE:
                url = dealDetail;
                break;
            case LARGE:
                url = getLarge();
                if (url != null) {
                    // The break happens only when a URL was found; otherwise control falls through
                    // on purpose.
                    break;
                }
            case MEDIUM:
                url = getMedium();
                if (url != null) {
                    break;
                }
            case SMALL:
                url = getSmall();
                if (url != null) {
                    break;
                }
            default:
                // Reached only when SMALL and every larger fallback gave null, or for a size with
                // no case of its own.
                url = null;
                break;
        }
        return url;
    }
}
