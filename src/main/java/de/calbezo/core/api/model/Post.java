/*
 * Gson model of a content post (deals, coupons, magazine pieces, bonus and user posts) whose
 * getters turn the raw JSON fields into display values. Price, coupon, action and deal data sit in
 * the nested MetaFields object, and the getters that read it check for null first. Output differs
 * per build: many methods branch on App.is(...) flags, and the type string drives the isX checks
 * that choose titles, urls and images. Static helpers build font-tag HTML for expiry labels and
 * highlights. getImageUrl and getImageUrlForSize resolve an image url before ImageLoader loads it.
 */
package de.calbezo.core.api.model;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.DrawableRes;
import de.calbezo.core.api.FlagResources;
import de.calbezo.core.api.StringResources;
import de.calbezo.core.api.TimeTextResources;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.request.PostByIdRequest;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.ExtraList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.DoubleUtils;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.PriceFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Post extends ApiEntity {

    private static final long serialVersionUID2 = 2L;
    private static final Pattern BRACKET_PATTERN;
    private static final DateFormat DATE_FORMAT;

    static {
        DATE_FORMAT = DateFormat.getDateInstance();
        // Pinning the formatter to GMT+0 makes getExpirationText print the UTC calendar day of the
        // expiration date, whatever the device's default time zone is.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // The pattern opens on '[' or '*' and takes the shortest text up to the next ']' or '*'.
        // It skips segments that begin with Vorbei, Abgelaufen or Expired, so expiry markers are
        // not highlighted; group 1 holds the inner text.
        BRACKET_PATTERN = Pattern.compile("[\\[*]((?!Vorbei|Abgelaufen|Expired).+?)[]*]");
    }

    /**
     * Example: id 42 and title "[Vorbei] Sale" give "42 -  Sale", because the space after the
     * removed marker stays; a null title yields "42 - null" through string concatenation.
     */
    public static String formatLabel(long id, String title) {
        return String.valueOf(id) + " - " + removeExpiredPrefix(title);
    }

    public static String formatTitleWithId(String type, long id, String title) {
        return type + " - " + formatLabel(id, title);
    }

    /**
     * The contains check skips the regex when there is no case-insensitive match. The query is
     * quoted, so characters such as '.' or '+' match literally, and $0 reinserts the match in its
     * original case. Example: query "tv" on "Smart TV" wraps only "TV" in the accent-colored em
     * tag.
     */
    public static String highlightMatch(String query, String value) {
        String highlighted = value;
        if (value.toLowerCase().contains(query.toLowerCase())) {
            Matcher matcher = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).
                    matcher(value);
            if (matcher.find()) {
                highlighted = matcher.replaceAll("<em>" + "<font color='"
                        + AppInfo.getHexColor(ColorRes.accent) + "'>" + "$0</font></em>");
            }
        }
        return highlighted;
    }

    /**
     * Each segment matched by BRACKET_PATTERN is replaced, delimiters included, by its
     * accent-colored inner text; "[Neu] Phone" becomes a colored "Neu" followed by " Phone". Text
     * without a match is returned unchanged.
     */
    public static String highlightBrackets(String value) {
        Matcher matcher = BRACKET_PATTERN.matcher(value);
        if (matcher.find()) {
            return matcher.replaceAll(
                    "<font color='" + AppInfo.getHexColor(ColorRes.accent) + "'>" + "$1</font>");
        }
        return value;
    }

    /**
     * Null-safe call of replaceExpiredPrefix with an empty replacement: a leading marker is cut
     * off, and any other title comes back unchanged because "" is prepended.
     */
    static String removeExpiredPrefix(String value) {
        if (value != null) {
            return replaceExpiredPrefix(value, "");
        }
        return null;
    }

    /**
     * Only urls containing /bonus-deals/# or /bonus-deals# are parsed, and the regex takes the
     * last run of digits, so ".../bonus-deals/#offer-17" yields 17. Null, other urls and urls
     * without digits give 0, which getImageUrl reads as not a bonus link. A digit run beyond the
     * long range makes parseLong throw NumberFormatException.
     */
    public static long extractBonusId(String url) {
        if (url != null && (url.contains("/bonus-deals/#") || url.contains("/bonus-deals#"))) {
            Matcher matcher = Pattern.compile("\\d+(?!.*\\d)").matcher(url);
            if (matcher.find()) {
                return Long.parseLong(matcher.group());
            }
        }
        return 0;
    }

    /**
     * Only a marker at the very start counts: "[Abgelaufen]", then "[Vorbei]", then the localized
     * expired text in brackets, and the first one found is replaced by 'with'. Without a marker,
     * 'with' is prepended, so removeExpiredPrefix leaves the title as it is and prefixExpired puts
     * its label in front.
     */
    static String replaceExpiredPrefix(String value, String with) {
        if (value.startsWith("[Abgelaufen]")) {
            return value.replaceFirst("\\[Abgelaufen]", with);
        }
        if (value.startsWith("[Vorbei]")) {
            return value.replaceFirst("\\[Vorbei]", with);
        }
        if (value.startsWith("[" + AppInfo.getResources().getString(StringResources.expired) + "]")) {
            return value.replaceFirst(
                    "\\[" + AppInfo.getResources().getString(StringResources.expired) + "]", with);
        }
        return with + value;
    }

    public static String prependColoredLabel(String string, String label) {
        return "<font color='" + AppInfo.getHexColor(ColorRes.accent) + "'>" + label +
                "</font> " + string;
    }

    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "excerpt")
    private String excerpt;
    @SerializedName(value = "content")
    private String content;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("comment_count_parent")
    private int commentCountParent;
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private String status;
    @SerializedName("categories")
    private CategoryList categories;
    @SerializedName("thumbnails")
    private Images thumbnails;
    @SerializedName("modified_at")
    private Date modifiedAt;
    @SerializedName("user")
    private User user;
    /**
     * Not annotated and changed only through setMarked; copyFrom leaves it as is.
     */
    private boolean marked;
    @SerializedName("comments")
    private CommentList comments;
    @SerializedName("comment_status")
    private String commentStatus;
    @SerializedName("meta_fields")
    private MetaFields metaFields;

    public Post(String content) {
        this.content = content;
    }

    private String getCommentStatus() {
        return commentStatus;
    }

    /**
     * The price is used only when present, and in MY_TOP_DEALS it must also be positive or lie
     * below a compare price. Example there: price 0 with no compare price gives null, while price
     * 0 with compare price 10 gives 0.0. Every other price getter starts from this value.
     */
    public Double getPrice() {
        return metaFields != null && metaFields.price != null
                && (App.isNot(App.MY_TOP_DEALS) || metaFields.price > 0
                || metaFields.comparePrice != null && metaFields.comparePrice > metaFields.price)
                ? metaFields.price : null;
    }

    public ExtraList getExtras() {
        return metaFields != null ? metaFields.extras : null;
    }

    public Images getThumbnails() {
        return thumbnails;
    }

    /**
     * Collects the titles of post_tag categories in list order; with no category list the result
     * is an empty list, never null.
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        if (getCategories() != null) {
            for (Category category : getCategories()) {
                if (TextUtils.equals(category.getType(), "post_tag")) {
                    tags.add(category.getTitle());
                }
            }
        }
        return tags;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    /**
     * Returns the compare price only when it is strictly above getPrice(); a non-null price means
     * metaFields is non-null here. Example: price 20 with compare price 25 gives 25, and with 20
     * gives null.
     */
    public Double getComparePrice() {
        Double price = getPrice();
        return price != null && metaFields.comparePrice != null && metaFields.comparePrice > price
                ? metaFields.comparePrice : null;
    }

    /**
     * Formats price minus compare price, so price 20 and compare price 25 give the formatted value
     * -5 with a euro sign.
     */
    public String getSavingsAmount() {
        Double price = getPrice();
        Double comparePrice = getComparePrice();
        if (price != null && comparePrice != null && comparePrice > 0) {
            return PriceFormat.SHORT.format(price - comparePrice, "\u20ac");
        }
        return null;
    }

    /**
     * The discount 1 - price/comparePrice is computed in BigDecimal. The literal '-' in "-#%"
     * supplies the sign, and FLOOR truncates: 19.99 against 25 is 0.2004, shown as "-20%". Most
     * builds wrap it as "(-20%)". MY_TOP_DEALS returns the localized free text for a price near 0
     * and the bare percent otherwise. Any exception is logged and null is returned.
     */
    public String getDiscountPercent() {
        Double price = getPrice();
        Double comparePrice = getComparePrice();
        if (price != null && comparePrice != null) {
            try {
                // getComparePrice already requires comparePrice > price, so this guard only rules
                // out a non-positive divisor.
                if (comparePrice > 0) {
                    DecimalFormat format = new DecimalFormat("-#%");
                    format.setRoundingMode(RoundingMode.FLOOR);
                    String percent =
                            format.format(BigDecimal.ONE.subtract(BigDecimal.valueOf(price)
                                    .divide(BigDecimal.valueOf(comparePrice),
                                            MathContext.DECIMAL64)));
                    if (App.isNot(App.MY_TOP_DEALS)) {
                        return "(" + percent + ")";
                    } else {
                        return DoubleUtils.isApproximatelyEqual(price, 0.0) ?
                                AppInfo.getResources().getString(StringResources.free) : percent;
                    }
                }
            } catch (Exception e) {
                AppLogger.logErrorThrowable(e);
            }
        }
        return null;
    }

    public String getFormattedPrice() {
        Double price = getPrice();
        return price != null ? PriceFormat.SHORT.format(price, "\u20ac") : null;
    }

    public String getActionGuruText() {
        return metaFields != null ? metaFields.actionGuruText : null;
    }

    public String getActionButton() {
        return metaFields != null ? metaFields.actionButton : null;
    }

    public String getActionUrl() {
        return metaFields != null ? metaFields.actionUrl : null;
    }

    public Integer getRating() {
        return metaFields != null ? metaFields.rating : null;
    }

    /**
     * Derived from getDealUrl(), so it is 0 unless the deal url is a bonus-deals anchor ending in
     * digits.
     */
    public long getBonusId() {
        return extractBonusId(getDealUrl());
    }

    public Category getShopCategory() {
        if (getCategories() != null && !getCategories().isEmpty()) {
            for (Category category : getCategories()) {
                if (TextUtils.equals(category.getType(), "shop")
                        || TextUtils.equals(category.getType(), "shop_top")) {
                    return category;
                }
            }
        }
        return null;
    }

    public String getStatus() {
        return status;
    }

    public String getSubtitle() {
        return metaFields != null ? metaFields.subtitle : null;
    }

    public String getExcerpt() {
        return excerpt;
    }

    /**
     * The expiry marker is handled before bracket highlighting, so an expired post's marker is
     * already replaced by the gray label and is not accent-colored. A null title short-circuits to
     * null.
     */
    public String getFormattedTitle() {
        if (getTitle() == null) {
            return getTitle();
        }
        String title = prefixExpired(getTitle(), isExpired());

        return highlightBrackets(title);
    }

    /**
     * Bonus posts take their title from the ddb-subtitle meta field, which may be null even when
     * title is set; getFormattedTitle and toString both start from this value.
     */
    public String getTitle() {
        return isBonus() && metaFields != null ? metaFields.dealSubtitle : title;
    }

    public String getDisplayType() {
        return getType();
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Bonus posts are always clickable; any other post needs a non-empty deal url and must not be
     * a consultation. Calling getDealUrl here may store a url parsed from the content.
     */
    public boolean isClickable() {
        return isBonus() || !isConsultation() && !TextUtils.isEmpty(getDealUrl());
    }

    public boolean isMagazine() {
        if (TextUtils.isEmpty(getType())) {
            return false;
        }
        switch (getType()) {
            case "magazin":
            case "travel_magazine":
            case "guide":
            case "ratgeber":
                return true;
            default:
                return false;
        }
    }

    public boolean isBonus() {
        return TextUtils.equals(getType(), "bonus");
    }

    public boolean isConsultation() {
        return TextUtils.equals(getType(), "beratung");
    }

    public boolean isCoupon() {
        return TextUtils.equals(getType(), "coupon");
    }

    public boolean isNewCustomersOnly() {
        return metaFields != null && metaFields.newCustomersOnly;
    }

    public boolean isExpired() {
        return "expired".equals(getStatus());
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isDealHot() {
        return metaFields != null && metaFields.dealHot;
    }

    /**
     * User.getTimestamp() returns the user's id, so this is the author id, or 0 when there is no
     * user.
     */
    public long getAuthorId() {
        return user != null ? user.getTimestamp() : 0;
    }

    public String getAuthorName() {
        return user != null ? user.getDisplayName() : null;
    }

    public String getAuthorOrGuest() {
        String name = getAuthorName();
        return TextUtils.isEmpty(name) ? AppInfo.getResources().getString(StringResources.guest) : name;
    }

    /**
     * An empty ddb-app-content-pic is rewritten to null inside metaFields, so this call changes
     * the post, and later reads of that field see null instead of "".
     */
    public String getAppContentPic() {
        if (metaFields != null && metaFields.appContentPic != null) {
            if (metaFields.appContentPic.isEmpty()) {
                metaFields.appContentPic = null;
            }
        }
        return metaFields != null ? metaFields.appContentPic : null;
    }

    public CategoryList getCategories() {
        return categories;
    }

    /**
     * Skips post_tag entries and returns the first other category; if every entry is a tag, the
     * first tag is returned. A null or empty list gives null.
     */
    public Category getPrimaryCategory() {
        if (getCategories() != null && !getCategories().isEmpty()) {
            for (Category category : getCategories()) {
                if (TextUtils.equals(category.getType(), "post_tag")) {
                    continue;
                }
                return category;
            }
            return getCategories().get(0);
        }
        return null;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Uses comment_count_parent unless it is 0 while comment_count is positive. Example: parent 0
     * and count 5 give 5; parent 3 and count 5 give 3.
     */
    public int getTotalComments() {
        if (commentCountParent == 0 && getCommentCount() > commentCountParent) {
            return getCommentCount();
        }
        return commentCountParent;
    }

    public CommentList getComments() {
        return comments;
    }

    public String getConsultingRequestStatus() {
        return metaFields != null ? metaFields.consultingRequestStatus : null;
    }

    /**
     * Returns the src of the first linked image in the HTML content whose link is not internal,
     * bonus links excepted. HOLIDAY_GURU returns the huge thumbnail instead. MY_TOP_DEALS,
     * MONSTER_DEALZ, posts without content, and bonus, magazine, consultation or user posts return
     * null.
     */
    public String getImageUrl() {
        if (App.is(App.HOLIDAY_GURU)) {
            return getThumbnails() != null ?
                    getThumbnails().getImageUrl(Images.Size.HUGE) : null;
        }
        String image = null;
        if (!App.is(App.MY_TOP_DEALS, App.MONSTER_DEALZ) && getContent() != null
                && !isBonus() && !isMagazine() && !isConsultation() && !isUserContent()) {

            // Line breaks are removed because '.' in the ".*" that extractMatch appends stops at
            // line ends; with them left in, the cut prefix would run past the match and the
            // returned slice would start too late.
            image = getContent()
                    .replace("\n", "")
                    .replace("\r", "");

            String ref;
            // Each pass cuts to the next anchor whose content leads, past optional non-img tags,
            // to an img, and then to that anchor's href=". The slice then starts inside that
            // anchor, so the next pass finds only later anchors and the loop always moves forward.
            do {
                // extract the link of the next linked image
                image = extractMatch(
                        extractMatch(image, "<a[^>]*> *(<[^i][^>]*[^a]>)* *<img"),
                        "href=\"");
                if (image.isEmpty()) {
                    // no linked image left
                    return null;
                }
                // Skips the six characters of href=" and drops everything from the closing quote
                // on, leaving the bare link target.
                ref = image.substring(6).replaceFirst("\".*", "");
            } while (
                // internal links are skipped
                    (ref.matches("(https?://)?www\\.shop-one\\.example.*")
                            || ref.matches("(https?://)?www\\.shop-two\\.example/(?!go).*"))
                            // except bonus links
                            && extractBonusId(ref) <= 0
            );
            // The first src=" after the chosen href belongs to the image inside that anchor, since
            // the anchor pattern required an img to follow.
            image = extractMatch(image, "src=\"");
            if (image.isEmpty()) {
                return null;
            }
            // Skips the five characters of src=" and cuts at the closing quote.
            image = image.substring(5).replaceFirst("\".*", "");
        }
        return image;
    }

    public String getContent() {
        return TextUtils.isEmpty(content) ? null : content;
    }

    public String getCouponCode() {
        return metaFields != null ? metaFields.couponCode : null;
    }

    public String getCouponMinimumOrder() {
        return metaFields != null ? metaFields.couponMinimumOrder : null;
    }

    @Override
    public String toString() {
        // Example: type "coupon", id 42 and title "Sale" give "coupon - 42 - Sale".
        return formatTitleWithId(getDisplayType(), getTimestamp(), getTitle());
    }

    /**
     * Compares local calendar days: 0 gives the today text and 1 the plural day text. Days 2 to 6
     * give the plural text, and day 7 the one-week text, only in MY_TOP_DEALS. Elsewhere these
     * cases fall through to the week-date format, as do negative values and anything above 7.
     */
    public String getRelativeDate() {
        Date created = getCreatedAt();
        if (created == null) {
            return null;
        }
        int days = DateFormatter.localDays(new Date()) - DateFormatter.localDays(created);
        switch (days) {
            case 0:
                return AppInfo.getResources().getString(StringResources.today);
            case 1:
                return AppInfo.getResources().getQuantityString(
                        TimeTextResources.time_smart_ago_day, days, days);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (App.is(App.MY_TOP_DEALS)) {
                    return AppInfo.getResources().getQuantityString(
                            TimeTextResources.time_smart_ago_day, days, days);
                }
            case 7:
                if (App.is(App.MY_TOP_DEALS)) {
                    return AppInfo.getResources().getString(StringResources.one_week_ago);
                }
            default:
                return DateFormatter.Format.WEEK_DATE.format(created);
        }
    }

    public String getDealButtonDescription() {
        return metaFields != null && metaFields.dealButton != null ?
                metaFields.dealButton.description : null;
    }

    /**
     * The url comes from actionUrl for app_action posts, from the deal button in HOLIDAY_GURU, and
     * otherwise from deal_url or one of its alternates.
     */
    public String getDealUrl() {
        if (isAppAction()) {
            return getActionUrl();
        }
        if (App.is(App.HOLIDAY_GURU)) {
            return metaFields != null && metaFields.dealButton != null ?
                    metaFields.dealButton.url : null;
        }

        String url = metaFields != null ? metaFields.dealUrl : null;

        // CHINA_GADGETS falls back to the first "<a href=" in the content. The parsed url is
        // stored in metaFields.dealUrl when metaFields exists, so later calls skip the parsing.
        if (url == null && !isUserContent() && App.is(App.CHINA_GADGETS) && getContent() != null) {
            final String linkRegex = "<a href=.*";
            Matcher matcher = Pattern.compile(linkRegex).matcher(getContent());
            if (matcher.find()) {
                // The pattern has no groups, so group(groupCount()) is the whole match up to the
                // line end. Cutting through the first quote and then from the next quote leaves
                // the href value: an anchor with href "X" gives X.
                url = matcher.group(matcher.groupCount())
                        .replaceFirst(".*?\"", "")
                        .replaceFirst("\".*", "");
                if (metaFields != null) {
                    metaFields.dealUrl = url;
                }
            }
        }
        return url;
    }

    public Date getExpirationDate() {
        return metaFields != null ? metaFields.expirationDate : null;
    }

    public String getExpirationText() {
        Date expirationDate = getExpirationDate();
        if (expirationDate == null) {
            return null;
        }
        return AppInfo.getResources().getString(StringResources.until,
                DATE_FORMAT.format(expirationDate));
    }

    /**
     * Returns the tail of value from the first match of regex, or "" when nothing matches.
     * Everything from the match onward is removed, and the length of what remains marks the cut.
     * Example: "ab<a x>" with "<a" leaves "ab", so the result is "<a x>".
     */
    private String extractMatch(String value, String regex) {
        String endsAt = value.replaceFirst(regex + ".*", "");
        return value.substring(endsAt.length());
    }

    /**
     * An expired title gets a gray localized label, which replaces a leading expiry marker or is
     * otherwise prepended; "[Vorbei] Sale" becomes the gray label followed by "  Sale".
     */
    public static String prefixExpired(String title, boolean expired) {
        if (expired) {
            String prefix = "<font color='" + AppInfo.getHexColor(ColorRes.gray) + "'>"
                    + AppInfo.getResources().getString(StringResources.expired) + "</font> ";
            return replaceExpiredPrefix(title, prefix);
        }
        return title;
    }

    /**
     * Synchronized on the instance, like copyFrom, so clearing and copying the same post do not
     * interleave.
     */
    public synchronized void clearContent() {
        content = null;
        comments = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Creates an empty MetaFields on demand, so a rating can be stored on a post deserialized
     * without meta fields.
     */
    public void setRating(int rating) {
        if (metaFields == null) {
            metaFields = new MetaFields();
        }
        metaFields.rating = rating;
    }

    /**
     * User and consultation posts show the author or guest text in place of a shop; all others
     * show shop_label, or "" but never null.
     */
    public String getShopNameOrEmpty() {
        return isUserContent() || isConsultation() ? getAuthorOrGuest() :
                metaFields != null && metaFields.shopLabel != null ? metaFields.shopLabel : "";
    }

    public boolean isHotel() {
        return TextUtils.equals(getType(), "hotel");
    }


    public boolean isTopDeal() {
        return metaFields != null && metaFields.topDeal;
    }

    public String getTerms() {
        return metaFields != null ? metaFields.terms : null;
    }

    public boolean isUserContent() {
        return TextUtils.equals(getType(), "userdeal") ||
                TextUtils.equals(getType(), "usergadget");
    }

    public boolean isAppAction() {
        return TextUtils.equals(getType(), "app_action");
    }


    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setComments(CommentList comments) {
        this.comments = comments;
    }

    /**
     * HOLIDAY_GURU uses the current country's price format. Other builds need a price whose
     * compare price, if any, lies above it. LONG is used in MY_TOP_DEALS and MEIN_BABY_123, and in
     * MONSTER_DEALZ when longFormat is set; FULL is used otherwise.
     */
    public String formatPrice(boolean longFormat) {
        Double price = getPrice();
        if (App.is(App.HOLIDAY_GURU)) {
            return price != null ?
                    PriceFormat.format(CountryManager.getCurrentCountry().getPriceFormat(), price) :
                    null;
        }
        Double comparePrice = getComparePrice();
        return price != null && (comparePrice == null ||
                comparePrice > price) ?
                !App.is(App.MY_TOP_DEALS, App.MEIN_BABY_123) &&
                        (!App.is(App.MONSTER_DEALZ) || !longFormat) ?
                        PriceFormat.FULL.format(price, "\u20ac") : PriceFormat.LONG.format(price, "\u20ac") : null;
    }

    /**
     * Applies formatPrice's format choice to the compare price, and returns null unless both
     * prices exist and the compare price is higher.
     */
    public String formatComparePrice(boolean longFormat) {
        Double price = getPrice();
        Double comparePrice = getComparePrice();
        return price != null && comparePrice != null && comparePrice > price ?
                !App.is(App.MY_TOP_DEALS, App.MEIN_BABY_123) &&
                        (!App.is(App.MONSTER_DEALZ) || !longFormat) ?
                        PriceFormat.FULL.format(comparePrice, "\u20ac") :
                        PriceFormat.LONG.format(comparePrice, "\u20ac") : null;
    }

    /**
     * A missing comment_status counts as open; any other value than "open" closes comments.
     */
    public boolean isCommentsOpen() {
        return getCommentStatus() == null || TextUtils.equals("open", getCommentStatus());
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Returns image url to display.
     * Order of priority:
     * 1. Coupon - logo of the shop category, if defined - overrides everything else
     * 2. Magazine - large thumbnail, if defined (not in every app)
     * 3. Large thumbnail, if defined (only in some apps)
     * 4. The given url, if not empty
     * 5. Thumbnail of the requested size, if defined
     *
     * @see #getThumbnails()
     */
    public String getImageUrlForSize(String urlFromContent, Images.Size size) {
        // For coupons the shop's logo wins, but a shop without a logo leaves logoUrl null, and the
        // later steps still apply.
        String logoUrl = null;
        if (isCoupon()) {
            Category primaryStore = getShopCategory();
            logoUrl = primaryStore != null ? primaryStore.getLogo() : null;
        } else if (App.isNot(App.HOLIDAY_GURU)) {
            if (isMagazine()) {
                logoUrl = getThumbnails() != null ? getThumbnails().
                        getImageUrl(Images.Size.LARGE) : null;
            }
        }
        String url;
        if (logoUrl != null) {
            url = logoUrl;
        } else if (App.is(App.CHINA_GADGETS) && getThumbnails() != null &&
                getThumbnails().getLarge() != null) {
            url = getThumbnails().getLarge();
        } else if (!TextUtils.isEmpty(urlFromContent)) {
            url = urlFromContent;
        } else {
            // logoUrl is always null in this branch, so a post without thumbnails yields null.
            url = getThumbnails() != null ? getThumbnails().getImageUrl(size) : logoUrl;
        }

        // Needs a non-null modifiedAt whenever a url was found, since getTime() is called without
        // a check. Example: "a.jpg?w=1" gets "&modified_at=" plus the millisecond value.
        if (url != null) {
            // append the modification time so the url changes after an update
            url += (url.contains("?") ? "&" : "?") + "modified_at=" + getModifiedAt().getTime();
        }
        return url;
    }

    /**
     * Divides the screen height by a factor; Integer.MAX_VALUE means no limit. With a url, phones
     * use 2 (1920 pixels give 960), tablets 3 in portrait and 2.5 in landscape, and bonus posts 1.
     * Without a url or a large thumbnail, a medium thumbnail uses 3, a small one 4, and none gives
     * no limit.
     */
    public int getImageMaxHeight(String urlFromContent) {
        if (App.is(App.HOLIDAY_GURU) || isBonus() && urlFromContent == null) {
            return Integer.MAX_VALUE;
        }
        float factor;
        if (isBonus()) {
            factor = 1;
        } else if (urlFromContent == null && (getThumbnails() == null ||
                getThumbnails().getLarge() == null)) {
            if (getThumbnails() == null || getThumbnails().getMedium() == null) {
                if (getThumbnails() == null || getThumbnails().getSmall() == null) {
                    return Integer.MAX_VALUE;
                }
                factor = 4;
            } else {
                factor = 3;
            }
        } else {
            if (AppInfo.getResources().getBoolean(FlagResources.is_tablet)) {
                if (AppInfo.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    factor = 3;
                } else {
                    factor = 2.5F;
                }
            } else {
                factor = 2;
            }
        }
        return (int) (AppInfo.getResources().getDisplayMetrics().heightPixels / factor);
    }

    public String loadImage(ImageView imageView, String urlFromContent) {
        return loadImageWithCallback(imageView, urlFromContent, null, null);
    }

    /**
     * Passes the resolved url, not urlFromContent, to getImageMaxHeight, so any found url takes
     * the content-image branch there. Returns the resolved url, which is null when none was found.
     */
    public String loadImageWithCallback(ImageView imageView, String urlFromContent,
                                        Transformation transformation,
                                        final Callback callback) {
        String url = getImageUrlForSize(urlFromContent, Images.Size.LARGE);
        imageView.setMaxHeight(getImageMaxHeight(url));
        ImageLoader imageLoader = new ImageLoader(url, imageView);
        if (transformation != null) {
            imageLoader.transform(transformation);
        }
        imageLoader.into(callback);
        return url;
    }

    public void showThumbnail(ImageView imageView, Images.Size size,
                              View progressOverlay, Object tag) {
        // Coupons pass 0 in place of the default thumbnail drawable.
        ImageLoader.loadImage(getImageUrlForSize(
                null, size), imageView, progressOverlay,
                isCoupon() ? 0 : DrawableRes.default_thumb,
                tag
        );
    }

    /**
     * Requests this post by id through Api.executeCached under ContentDao.cacheKey(this); the
     * second request argument is true only for bonus posts while logged in.
     */
    public void fetchDetails(de.calbezo.core.api.Callback<Post> callback) {
        Api.executeCached(
                new PostByIdRequest(getTimestamp(), isBonus() && AccountManager.isLoggedIn()),
                ContentDao.cacheKey(this),
                60000L,
                callback
        );
    }

    /**
     * Assigns references, so lists and nested objects are shared with otherPost. status,
     * commentCountParent and marked keep their current values.
     */
    public synchronized void copyFrom(Post otherPost) {
        setId(otherPost.getTimestamp());
        setCreatedAt(otherPost.getCreatedAt());
        this.title = otherPost.title;
        this.excerpt = otherPost.excerpt;
        this.content = otherPost.content;
        this.commentCount = otherPost.commentCount;
        this.url = otherPost.url;
        this.type = otherPost.type;
        this.categories = otherPost.categories;
        this.thumbnails = otherPost.thumbnails;
        this.modifiedAt = otherPost.modifiedAt;
        this.user = otherPost.user;
        this.comments = otherPost.comments;
        this.commentStatus = otherPost.commentStatus;
        this.metaFields = otherPost.metaFields;
    }

    /**
     * Gson fills each field from its primary key or any listed alternate, so one class reads the
     * differently named fields of several post types; when several of these keys are present, the
     * one processed last wins.
     */
    public static class MetaFields implements Serializable {

        private static final long SERIAL_VERSION = 1L;

        @SerializedName(value = "deal_price", alternate = {
                "price", "ud_price", "user_gadget_price", "discounted_price"
        })
        private Double price;
        @SerializedName(value = "deal_cprice", alternate = {
                "ud_price_comparison", "original_price"
        })
        private Double comparePrice;
        @SerializedName(value = "expiration_date", alternate = "coupon_expirationDate")
        private Date expirationDate;
        @SerializedName("coupon_code")
        private String couponCode;
        @SerializedName("coupon_minimumOrderValue")
        private String couponMinimumOrder;
        /**
         * Missing boolean keys stay false, and missing Double or Integer keys stay null; the null
         * checks in Post rely on this.
         */
        @SerializedName("coupon_newCustomersOnly")
        private boolean newCustomersOnly;
        @SerializedName("deal_hot")
        private boolean dealHot;
        @SerializedName("subtitle")
        private String subtitle;
        @SerializedName("ddb-subtitle")
        private String dealSubtitle;
        @SerializedName("ddb-bedingungen")
        private String terms;
        @SerializedName("shop_label")
        private String shopLabel;
        /**
         * getDealUrl may fill this with a url parsed from the content.
         */
        @SerializedName(value = "deal_url", alternate = {
                "cta_link", "gadget_url", "ud_deal_url", "user_gadget_url", "ddb-dealurl",
                "coupon_url"
        })
        private String dealUrl;
        @SerializedName("deal_button")
        private Cta dealButton;
        @SerializedName("consulting_request_status")
        private String consultingRequestStatus;
        @SerializedName("ddb-app-content-pic")
        private String appContentPic;
        @SerializedName("action_guru_stoerer")
        private String actionGuruText;
        @SerializedName("action_button")
        private String actionButton;
        @SerializedName("action_url")
        private String actionUrl;
        @SerializedName("tmx_rating")
        private Integer rating;
        @SerializedName("xtras")
        private ExtraList extras;
        @SerializedName(value = "tmx_top_deal", alternate = "coupon_top")
        private boolean topDeal;
    }

    /**
     * The description feeds getDealButtonDescription, and url is the deal url in HOLIDAY_GURU.
     */
    public static class Cta implements Serializable {

        private static final long SERIAL_VERSION = 1L;

        @SerializedName("description")
        private String description;
        @SerializedName("url")
        private String url;
    }
}
