/*
 * Gson model for a bonus deal that adds display fields to ApiEntity. It chooses which image to
 * show by falling back through three URLs, and it builds a readable label from the entity's id and
 * title.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MyBonusDeal extends ApiEntity  {

    @SerializedName("logoUrl")
    private String logoUrl;

    @SerializedName("postImgUrl")
    private String postImgUrl;

    @SerializedName("appImgUrl")
    private String appImgUrl;

    @SerializedName("network")
    private String network;

    @SerializedName("title")
    private String title;

    @SerializedName("sub_title")
    private String subTitle;

    @SerializedName("instructions")
    private String instructions;

    @SerializedName("conditions")
    private String conditions;

    @SerializedName("questions")
    private String questions;

    @SerializedName("expires")
    private String expires;

    @SerializedName("max_voucher")
    private float maxVoucher;

    @SerializedName("anchor")
    private String anchor;

    public static String formatLabel(long id, String title) {
        // Joins the id and title with " - ", e.g. id 42 and title "Shoes" give "42 - Shoes". A
        // null title appears as the text "null".
        return String.valueOf(id) + " - " + title;
    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public String getDisplayImage() {
        // TextUtils.isEmpty treats null and "" alike, so an empty app image falls through to the
        // post image and then to the logo. The logo is returned even if it is empty too.
        if (!TextUtils.isEmpty(getAppImgUrl()))
            return getAppImgUrl();
        else if (!TextUtils.isEmpty(getPostImgUrl()))
            return getPostImgUrl();
        else
            return getLogoUrl();
    }

    public String getConditions() {
        return conditions;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPostImgUrl() {
        return postImgUrl;
    }

    public String getQuestions() {
        return questions;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Prefixes the label with "bonus - ", giving e.g. "bonus - 42 - Shoes", using the id held
        // by ApiEntity.
        return "bonus - " + formatLabel(getId(), getTitle());
    }

}
