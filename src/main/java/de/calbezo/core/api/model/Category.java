/*
 * Models a category or shop term read from JSON through Gson, with optional meta fields that carry
 * shop data, an icon, a sort order and nested tags. Child categories come from either the
 * "children" array or the meta field tags. loadChildren moves the tags into the children list once
 * and links each child back to this category through its parent id and a transient parent
 * reference. That reference is not serialized, so after reading it is rebuilt only by calling
 * getChildren or loadChildren(true). The accessors into the meta fields return null, 0 or a
 * default when no meta fields were sent.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category extends ApiEntity {

    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("parent")
    private Long parentId;

    @SerializedName("children")
    private List<Category> children;
    /**
     * Transient, so Java serialization and Gson's default settings both skip it; it is set again
     * only through setParent, which loadChildren(true) calls for each child.
     */
    private transient Category parent;

    public Category(long id, String title) {
        setId(id);
        setTitle(title);
    }


    /**
     * The category must be non-null. For id 5 and title "Toys", a null label gives "5 - Toys" and
     * the label "A" gives "A - 5 - Toys".
     */
    public static String appendLabel(String label, Category category) {
        String string = category.getId() + " - " + category.getTitle();
        return label == null ? string : label + " - " + string;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }


    @SerializedName("meta_fields")
    private MetaFields metaFields;

    public static class MetaFields implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("icon")
        private Icon icon;

        @SerializedName("tags")
        private List<Category> tags;

        @SerializedName("shop_url")
        private String shopUrl;

        @SerializedName("shop_affiliateUrl")
        private String affiliateUrl;

        @SerializedName("shop_landingPage_url")
        private String landingPageUrl;

        @SerializedName("shop_logo")
        private String logo;

        @SerializedName("shop_youTubeId")
        private String youTubeId;

        @SerializedName("shop_intro")
        private String intro;

        @SerializedName("shop_screenshot")
        private String screenshot;

        @SerializedName("shop_favicon")
        private String favicon;

        @SerializedName("shop_rating_count")
        private int ratingCount;

        @SerializedName("shop_rating_avg")
        private float ratingAvg;

        @SerializedName("shop_top")
        private boolean shopTop;

        @SerializedName("shop_region")
        private String region;

        @SerializedName("shop_keywords")
        private String keywords;

        @SerializedName("shop_visibleInToolbar")
        private Boolean visibleInToolbar;

        @SerializedName("_taxonomy_app_category_sort")
        private int sortOrder;

        /**
         * Filled from whichever of the two JSON keys the payload uses.
         */
        @SerializedName(value = "app_enabled", alternate = "_taxonomy_app_category")
        private boolean appEnabled;


    }

    public static class Icon implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("class")
        private String iconClass;

        @SerializedName("code")
        private String code;

        /**
         * Parses the code as hexadecimal and casts it to a char, so "41" gives 65, which is 'A'. A
         * value above 0xFFFF loses its upper bits. A null or non-hex code throws
         * NumberFormatException, so callers check hasCode first.
         */
        public char getChar() {
            return (char) Integer.parseInt(code, 16);
        }

        public boolean hasCode() {
            return code != null;
        }

    }

    public Icon getIcon() {
        return metaFields != null ? metaFields.icon : null;
    }

    public Category getParent() {
        return parent;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getIntro() {
        return metaFields != null ? metaFields.intro : null;
    }

    public String getScreenshot() {
        return metaFields != null ? metaFields.screenshot : null;
    }

    public String getLogo() {
        return metaFields != null ? metaFields.logo : null;
    }

    /**
     * Prefers the affiliate URL when it is non-empty and otherwise falls back to the plain shop
     * URL, which may itself be null.
     */
    public String getShopUrl() {
        return metaFields != null ? (!TextUtils.isEmpty(metaFields.affiliateUrl) ? metaFields.affiliateUrl : metaFields.shopUrl) : null;
    }

    public int getSortOrder() {
        return metaFields != null ? metaFields.sortOrder : 0;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Types "shop" and "shop_top" are always enabled. Any other type is enabled when no meta
     * fields were sent, and otherwise only when the app flag is set.
     */
    public boolean isAppEnabled() {
        return TextUtils.equals(getType(), "shop") || TextUtils.equals(getType(), "shop_top") || (metaFields == null || metaFields.appEnabled);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }


    public List<Category> getChildren() {
        return loadChildren(true);
    }

    /**
     * Moving the tags into children and nulling them makes the move happen at most once, and tags
     * replace any children read from "children". The returned list is never null, because an empty
     * list is created on demand. Passing false skips setting the back-links.
     */
    public List<Category> loadChildren(boolean setHierarchy) {
        if (metaFields != null && metaFields.tags != null) {
            this.children = metaFields.tags;
            metaFields.tags = null;
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        if (setHierarchy) {
            for (Category child : children) {
                child.setParentId(getId());
                child.setParent(this);
            }
        }
        return children;
    }

    /**
     * getChildren links the existing children before the add, so the new category gets its parent
     * link on the next getChildren or loadChildren(true) call.
     */
    public void addChild(Category category) {
        getChildren().add(category);
    }
}
