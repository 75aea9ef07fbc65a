/*
 * Holds one country's application configuration as read from JSON: ids, Facebook page data,
 * contact mail, price format, website alias and the group of server URLs. The display name is
 * resolved from Android string resources rather than from the JSON. The API URL also supplies the
 * host that is shown in network errors.
 */
package de.calbezo.core.api.model;

import android.content.res.Resources;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.base.AppInfo;

/**
 * Represents one api application for a specifc country. Provides server urls.
 *
 * @see Urls
 */
public final class Country {

    /**
     * The country code
     */
    @SerializedName("code")
    private String code;

    /**
     * The user id of the guest account
     */
    @SerializedName("guest_user_id")
    private long guestUserId;

    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("facebook_page_name")
    private String facebookPageName;

    @SerializedName("application_id")
    private int applicationId;

    @SerializedName("variant_id")
    private int variantId;

    /**
     * Starts as an empty Urls, so a payload without "urls" still yields an object; its fields stay
     * null.
     */
    @SerializedName("urls")
    private Urls urls = new Urls();

    @SerializedName("contact_mail")
    private String contactMail;

    @SerializedName("price_format")
    private String priceFormat;

    @SerializedName("website_alias")
    private String websiteAlias;

    /**
     * Holds various configured server urls for the application
     */
    public static class Urls {

        @SerializedName("api")
        public String api;

        @SerializedName("data")
        public String data;

        @SerializedName("tracking")
        public String tracking;

        @SerializedName("chat")
        public String chat;

        @SerializedName("profile")
        public String profile;

        @SerializedName("faq")
        public String faq;

        @SerializedName("imprint")
        public String imprint;

        @SerializedName("privacy")
        public String privacy;

        @SerializedName("push")
        public String push;

        @SerializedName("special")
        public String special;

        @SerializedName("bonus_deals")
        public String bonusDeals;

        @SerializedName("bonus_deals_help")
        public String bonusDealsHelp;

        @SerializedName("booking")
        public String booking;

        @SerializedName("about")
        public String aboutUrl;

        @SerializedName("linked_site")
        public String linkedSiteUrl;

    }

    public int getApplicationId() {
        return applicationId;
    }

    public String getCode() {
        return code;
    }

    public String getContactMail() {
        return contactMail;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookPageName() {
        return facebookPageName;
    }

    public long getGuestUserId() {
        return guestUserId;
    }

    public String getDisplayName() {
        Resources res = AppInfo.getResources();
        // Looks up a string resource named "settings_country_" plus the code, so "de" looks for
        // settings_country_de. An unknown name gives identifier 0, and getString then throws
        // Resources.NotFoundException.
        return res.getString(res.getIdentifier("settings_country_" + getCode(), "string", AppInfo.getPackageName()));
    }

    /**
     * Host of the api url, shown in network error messages.
     */
    public String getHost() {
        // Returns only the host part of the API URL, without scheme, port or path.
        return Uri.parse(urls.api).getHost();
    }

    public String getPriceFormat() {
        return priceFormat;
    }

    public Urls getUrls() {
        return urls;
    }

    public int getVariantId() {
        return variantId;
    }

    public String getWebsiteAlias() {
        return websiteAlias;
    }

    @Override
    public String toString() {
        // Joins the display name and the upper-cased code, so code "de" ends in " - DE". It throws
        // if the display-name resource is missing.
        return getDisplayName() + " - " + getCode().toUpperCase();
    }

}
