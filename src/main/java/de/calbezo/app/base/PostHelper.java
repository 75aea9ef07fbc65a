/*
 * Collects static helpers that turn a Post into UI text, HTML and actions. The bind methods fill
 * views. getPostHtml wraps post content into a full page through wrapHtml and drops an image that
 * is already shown as the thumbnail. openPost, openPostInApp and the share methods route a tap to
 * a login dialog, a detail screen, a browser tab or a share sheet, and each open, share and view
 * is reported through the matching track method. loadPostByUrl and loadPostById fetch a post,
 * store it under the "global_posts" key and open it in PostDetailActivity. The only shared state
 * is the two lazily read discount text sizes.
 */
package de.calbezo.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.values.DimenResources;
import app.resources.values.DrawableResources;
import app.resources.StringResources;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.community.ProfileActivity;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.ShareLink;
import de.calbezo.core.api.request.PostByIdRequest;
import de.calbezo.core.api.request.PostRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ClipboardHelper;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.DoubleUtils;
import de.calbezo.core.base.ShakeListener;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.CustomTabsHelper;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.TypefaceHelper;

import java.io.File;
import java.util.regex.Pattern;

public final class PostHelper {

  /**
   * Matches a paragraph that holds two or more images in a row, each optionally wrapped in a link
   * and each with "//" inside the img tag. Group 1 keeps the paragraph's attributes and group 2
   * the images, and getPostHtml reuses both when it tags the block.
   */
  private static final String IMG_BLOCK_REGEX = "<p([^>]*)>(((?:<a[^>]*>)?<img[^>]*?//.+?[^>]*>(?:</a>)?){2,})</p>";
  private static final Pattern IMG_BLOCK_PATTERN = Pattern.compile(IMG_BLOCK_REGEX);
  /**
   * Pixel sizes that bindDiscountText reads from resources on first use and keeps for the process.
   * A value of 0 means not read yet, so each is loaded once unless the resource itself is 0.
   */
  private static float discountTextSize = 0f, fallbackDiscountTextSize = 0f;

  /**
   * Fills a byline with the author label and creation date as HTML. Without the HOLIDAY_GURU flag
   * and with an author name, the date is relative and the label comes first. User or consultation
   * posts by another user with a positive id become an accent-colored link to ProfileActivity, own
   * posts are italic, and MY_TOP_DEALS puts label and date on two lines with <br/>. With no author
   * name, only the date shows.
   */
  public static void bindByline(Post p, TextView view, ToolbarActivity activity) {
    // Clears any listener left from an earlier bind of the same view, because a listener is set
    // again below only for posts by other users.
    view.setOnClickListener(null);
    String shopLabel = p.getAuthorName();
    String date = null;
    if (p.getCreatedAt() != null) {
      // HOLIDAY_GURU shows an absolute date and time. Other flags get a relative date, using the
      // plain date format for MY_TOP_DEALS and the week-date format otherwise.
      date = App.is(App.HOLIDAY_GURU) ? DateFormatter.Format.DATE_TIME.format(p.getCreatedAt()) : TextUtils.isEmpty(shopLabel) ? DateFormatter.formatRelativeDefault(p.getCreatedAt(), App.is(App.MY_TOP_DEALS) ? DateFormatter.Format.DATE : DateFormatter.Format.WEEK_DATE) : DateFormatter.formatRelative(p.getCreatedAt(), App.is(App.MY_TOP_DEALS) ? DateFormatter.Format.DATE : DateFormatter.Format.WEEK_DATE, App.is(App.MY_TOP_DEALS));
    } else {
      AppLogger.logError("Post.getCreatedAt() was null for post (" + p.getId() + ") -- " + p.getUrl());
    }
    if (App.isNot(App.HOLIDAY_GURU) && !TextUtils.isEmpty(shopLabel)) {
      date = DateFormatter.formatRelative(p.getCreatedAt(), App.is(App.MY_TOP_DEALS) ? DateFormatter.Format.DATE : DateFormatter.Format.WEEK_DATE, App.is(App.MY_TOP_DEALS));
      long userId = p.getAuthorId();
      if (p.isUserContent() || p.isConsultation()) {
        if (App.is(App.CHINA_GADGETS)) {
          shopLabel = "<b>" + shopLabel + "</b>";
        } else if (userId > 0 && userId != AccountManager.getUserId()) {
          view.setOnClickListener(v -> activity.startActivity(activity.createIntent(ProfileActivity.class).putExtra("item", userId)));
          if (App.is(App.MY_TOP_DEALS)) {
            shopLabel = AppInfo.getResources().getString(StringResources.user_deal_by) + " <b><font color=\"" + AppInfo.getHexColor(ColorRes.accent) + "\">" + shopLabel + "</font></b>";
          } else {
            shopLabel = AppInfo.getResources().getString(StringResources.deal_by) + " <b><font color=\"" + AppInfo.getHexColor(ColorRes.accent) + "\">" + shopLabel + "</font></b>";
          }
        } else if (App.is(App.MY_TOP_DEALS)) {
          shopLabel = AppInfo.getResources().getString(StringResources.user_deal_by_arg, shopLabel);
        } else {
          shopLabel = "<i>" + shopLabel + "</i>";
        }
      } else if (App.is(App.MY_TOP_DEALS)) {
        shopLabel = AppInfo.getResources().getString(StringResources.deal_by) + " <b>" + shopLabel + "</b>";
      }
      // When no date could be built, the label alone is shown.
      date = date != null ? shopLabel + (App.is(App.MY_TOP_DEALS) ? "<br/>" : " ") + date : shopLabel;
    }
    view.setText(AppUtils.htmlToSpanned(date));
  }

  /**
   * Picks the share URL by case: the deal URL for the tell-a-friend post (id equal to the default
   * category id), the shop category URL for coupons, and the post URL otherwise. A null URL ends
   * in an error toast before anything is shared, for example tell-a-friend while logged out or a
   * coupon without a shop category. trackShare runs before this check, so a failed share is still
   * counted.
   */
  static void sharePost(Post post, Context context) {
    trackShare(post);
    boolean inviteFriends = post.getId() == ContentDao.getDefaultCategoryId();
    // the tell-a-friend link is only shared by logged-in users
    String shareUrl;
    if (inviteFriends) {
      shareUrl = AccountManager.isLoggedIn() ? post.getDealUrl() : null;
    } else if (post.isCoupon()) {
      shareUrl = getCategoryOrText(post);
      String couponCode = post.getCouponCode();
      if (shareUrl != null && couponCode != null) {
        // Example: for coupon code SAVE10, a new line with the coupon string resource filled with
        // SAVE10 is appended after the shop URL.
        shareUrl = shareUrl + " \n" + context.getString(StringResources.coupon, couponCode);
      }
    } else {
      shareUrl = getCategoryOrText(post);
    }
    if (shareUrl == null) {
      ToastUtils.showToastText(context, context.getString(StringResources.app_error_sharing));
      return;
    }

    // 0 means no prefix resource. CHINA_GADGETS keeps 0 and shares the title followed by a space.
    int prefixText = 0;
    if (App.isNot(App.CHINA_GADGETS)) {
      prefixText = inviteFriends
          ? StringResources.share_text_friends
          : post.isCoupon()
          ? StringResources.share_text_shop
          : post.isMagazine()
          ? StringResources.share_text_article
          : post.isHotel()
          ? StringResources.share_text_recommendation
          : StringResources.share_text;
    }
    // Each prefix resource is formatted with the app name and the post title as its two arguments.
    String shareText = prefixText != 0 ? String.format(context.getString(prefixText),
        context.getString(StringResources.app_name), post.getTitle()) : post.getTitle() + " ";

    // The subject is the app name for tell-a-friend and the titled share subject otherwise. The
    // last argument picks the copy-link success message by post kind.
    AppUtils.shareText(context, StringResources.share_title, inviteFriends ?
        context.getString(StringResources.app_name) : context.getString(StringResources.share_deal_subject, post.getTitle()),
        shareText, shareUrl,
        inviteFriends ? StringResources.success_copy_link_tell_a_friend : post.isCoupon() ?
            StringResources.success_copy_link_share_coupon : StringResources.success_copy_link_share_deal);
  }

  /**
   * Blocks only a bonus tell-a-friend post for a logged-out user, showing the login dialog and a
   * toast. Every other case goes to sharePost.
   */
  public static void shareWithLoginCheck(Post post, ToolbarActivity activity) {
    boolean inviteFriends = post.getId() == ContentDao.getDefaultCategoryId();

    if (post.isBonus() && inviteFriends && !AccountManager.isLoggedIn()) {
      activity.showDialogScreen(DialogScreen.LOGIN);
      ToastUtils.showToastResource(activity, StringResources.app_error_tell_a_friend_login);
    } else {
      sharePost(post, activity);
    }
  }

  /**
   * The first match wins, in this order: article, bonus deal, consultation, coupon, and finally
   * plain deal.
   */
  public static int getTypeNameRes(Post item) {
    return item.isMagazine() ? StringResources.name_article : item.isBonus() ? StringResources.name_bonus_deal
        : item.isConsultation() ? StringResources.name_consultation : item.isCoupon() || item.isCoupon() ? StringResources.name_coupon : StringResources.name_deal;
  }

  /**
   * Reports a deal-link open under exactly one type action, chosen by the first matching check in
   * this order. FIXED_POST_GO is added on top when the post is marked. Magazine and consultation
   * posts have no branch of their own here and land in DEAL_GO unless an earlier check matches.
   */
  public static void trackGo(Post post) {
    if (post.isBonus()) {
      Action.BONUS_DEAL_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isDealHot()) {
      Action.HOT_DEAL_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isTopDeal()) {
      Action.TOP_DEAL_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isUserContent()) {
      Action.USER_DEAL_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isCoupon()) {
      Action.COUPON_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isHotel()) {
      Action.RECOMMENDATION_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isAppAction()) {
      Action.PROMOTION_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else {
      Action.DEAL_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    }
    if (post.isMarked()) {
      Action.FIXED_POST_GO.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    }
  }

  /**
   * Same scheme as trackGo, applied to shares, with extra branches for articles and consultations.
   */
  public static void trackShare(Post post) {
    if (post.isBonus()) {
      Action.BONUS_DEAL_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isDealHot()) {
      Action.HOT_DEAL_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isTopDeal()) {
      Action.TOP_DEAL_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isUserContent()) {
      Action.USER_DEAL_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isCoupon()) {
      Action.COUPON_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isMagazine()) {
      Action.ARTICLE_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isHotel()) {
      Action.RECOMMENDATION_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isAppAction()) {
      Action.PROMOTION_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isConsultation()) {
      Action.CONSULTING_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else {
      Action.DEAL_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    }
    if (post.isMarked()) {
      Action.FIXED_POST_SHARE.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    }
  }

  /**
   * Same scheme, applied to views. Coupons have no branch of their own here and land in DEAL_VIEW
   * unless an earlier check matches.
   */
  public static void trackView(Post post) {
    if (post.isBonus()) {
      Action.BONUS_DEAL_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isDealHot()) {
      Action.HOT_DEAL_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isTopDeal()) {
      Action.TOP_DEAL_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isUserContent()) {
      Action.USER_DEAL_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isMagazine()) {
      Action.ARTICLE_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isHotel()) {
      Action.RECOMMENDATION_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isAppAction()) {
      Action.PROMOTION_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else if (post.isConsultation()) {
      Action.CONSULTING_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    } else {
      Action.DEAL_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    }
    if (post.isMarked()) {
      Action.FIXED_POST_VIEW.trackPost(post.getDisplayType(), String.valueOf(post.getId()), post.getTitle());
    }
  }

  /**
   * Coupons share their shop category's URL, or null when there is no category. All other posts
   * share their own URL.
   */
  private static String getCategoryOrText(Post post) {
    if (post.isCoupon()) {
      Category category = post.getShopCategory();
      return category != null ? category.getShopUrl() : null;
    } else {
      return post.getUrl();
    }
  }

  /**
   * Builds a full page in this order: head tags from the meta data, then the custom CSS, then the
   * body, with the meta body tags appended after the content. Without meta data, only the CSS and
   * body are added. HOLIDAY_GURU first nests the content in section and div containers.
   */
  public static String wrapHtml(String html) {
    if (App.is(App.HOLIDAY_GURU)) {
      html = "<section id=\"content\" class=\"container\"><div id=\"post-content\">" + html + "</div></section>";
    }
    String page = "<!DOCTYPE html><html><head>";
    MetaData metaData = Meta.getMetaData();
    if (metaData != null) {
      File rootDir = DealApp.getContext().getFilesDir();
      page += MetaData.buildTags(metaData.getHeadTags(), rootDir);
      html += MetaData.buildTags(metaData.getBodyTags(), rootDir);
    }
    page += TypefaceHelper.getCustomCss() + "</head>";
    page += "<body>" + html + "</body></html>";
    return page;
  }

  /**
   * Tells whether imgUrl is the post's thumbnail. Bonus posts and a null URL give false. Outside
   * CHINA_GADGETS, or when there are no thumbnails or no large thumbnail, any other URL counts as
   * the same image. Otherwise both URLs are compared after a trailing size or variant suffix and
   * the extension are stripped.
   */
  public static boolean isSameImage(Post post, String imgUrl) {
    if (post.isBonus() || imgUrl == null) {
      return false;
    }
    if (App.isNot(App.CHINA_GADGETS) || post.getThumbnails() == null) {
      return true;
    }
    String thumbUrl = post.getThumbnails().getLarge();
    if (thumbUrl == null) {
      return true;
    }
    // Example: "img/shoe-800x600.jpg" and "img/shoe.png" both reduce to "img/shoe", so they count
    // as the same image.
    String imgUrlBase = imgUrl.replaceFirst("(-[a-z]*bild)?(-[0-9]+)?-?([0-9]+x[0-9]+)?\\.[a-zA-Z]+$", "");
    String thumbUrlBase = thumbUrl.replaceFirst("(-[a-z]*bild)?(-[0-9]+)?-?([0-9]+x[0-9]+)?\\.[a-zA-Z]+$", "");
    return imgUrlBase.equals(thumbUrlBase);
  }

  public static String getDefaultOpenLabel(Post post) {
    return getOpenLabel(post, null);
  }

  /**
   * Returns the page HTML for the detail view, using the API error text when content is missing.
   * At most one change applies to the wrapped page. MONSTER_DEALZ tags image blocks, user posts
   * lose their first image, and other posts lose every quoted occurrence of imgUrl when
   * isSameImage matches it to the thumbnail.
   */
  public static String getPostHtml(Post post, String imgUrl) {
    String html = post.getContent() != null ? post.getContent() :
        AppInfo.getResources().getString(StringResources.app_error_api);
    html = PostHelper.wrapHtml(html);
    if (App.is(App.MONSTER_DEALZ) && IMG_BLOCK_PATTERN.matcher(html).find()) {
      // Example: <p class="x"> followed by two img tags becomes <p id="img_block" class="x"> with
      // the same images, since $1 keeps the leading space of the attributes.
      html = IMG_BLOCK_PATTERN.matcher(html).replaceAll("<p id=\"img_block\"$1>$2</p>");
    } else if (post.isUserContent()) {
      // Remove the first image of a user deal with its surrounding markup
      html = html.replaceFirst("(<p[^>]*>)?(<a[^>]*>)?</?img[^>]*>(</a>)?(</p>)?", "");
    } else if (PostHelper.isSameImage(post, imgUrl)) {
      // The image matches the thumbnail, so remove it and its surrounding markup
      html = html.replaceAll("(<p[^>]*>)?(<div[^>]*>)?(<a[^>]*>)?</?img[^>]*?" + Pattern.quote(imgUrl) + "[^>]*>(</a>)?(<p[^>]*>[^<]*</p></div>)?(</p>)?", "");
    }
    return html;
  }

  /**
   * Outside MY_TOP_DEALS, the discount text is set as is, even when null. MY_TOP_DEALS shows the
   * discount at the discount_size dimension when there is one. Otherwise it shows the magazine or
   * top flag string at the fallback size, and a null item gets the top flag.
   */
  public static void bindDiscountText(Post item, TextView discountCompositeView) {
    String discountText = item != null ? item.getDiscountPercent() : null;
    if (App.isNot(App.MY_TOP_DEALS)) {
      discountCompositeView.setText(discountText);
    } else if (discountText != null) {
      if (DoubleUtils.isApproximatelyEqual(discountTextSize, 0d)) {
        discountTextSize = AppInfo.getResources().getDimension(DimenResources.discount_size);
      }
      discountCompositeView.setText(discountText);
      discountCompositeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountTextSize);
    } else {
      if (DoubleUtils.isApproximatelyEqual(fallbackDiscountTextSize, 0d)) {
        fallbackDiscountTextSize = AppInfo.getResources().getDimension(DimenResources.discount_size_fallback);
      }
      if (item != null && item.isMagazine()) {
        discountCompositeView.setText(StringResources.flag_magazine);
      } else {
        discountCompositeView.setText(StringResources.flag_top);
      }
      discountCompositeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fallbackDiscountTextSize);
    }
  }

  public static String toHttps(String url) {
    return TextUtils.isEmpty(url) ? "" : url.replaceAll("(=?['\"])//", "$1https://");
  }

  /**
   * Opens the plain deal case with AppUtils.openUrl instead of a custom tab.
   */
  public static void openPost(Post post, ToolbarActivity activity) {
    doOpenPost(post, activity, true);
  }

  /**
   * Does nothing unless the activity is in the foreground. Otherwise it clears the
   * preferred-activity choices stored for this package and opens the URL through openShareUrl.
   */
  public static void clearPreferredAndOpen(String url, ToolbarActivity activity) {
    if (activity.isInForeground()) {
      activity.getPackageManager().clearPackagePreferredActivities(activity.getPackageName());
      openShareUrl(url, activity);
    }
  }

  /**
   * A null status is treated as "waiting", and any unknown value also gets the waiting label,
   * color and icon.
   */
  public static void bindConsultingStatus(Post consulting, TextView responseDate, ImageView statusImg) {
    int labelId, labelColor, imgId;
    String status = consulting.getConsultingRequestStatus() != null ? consulting.getConsultingRequestStatus() : "waiting";
    switch (status) {
      case "closed":
        labelId = StringResources.consulting_status_closed;
        labelColor = Color.parseColor("#5CB85C");
        imgId = DrawableResources.ic_done_12dp;
        break;
      case "further_inquiry":
        labelId = StringResources.consulting_status_further_inquiry;
        labelColor = Color.parseColor("#5BC0DE");
        imgId = DrawableResources.ic_notifications_none_12dp;
        break;
      case "waiting":
      default:
        labelId = StringResources.consulting_status_waiting;
        labelColor = Color.parseColor("#F0AD4E");
        imgId = DrawableResources.ic_schedule_12dp;
    }

    responseDate.setText(labelId);
    responseDate.setTextColor(labelColor);
    statusImg.setImageResource(imgId);

  }

  /**
   * Picks the deal button text, checking in this order. A tell-a-friend bonus post gives the
   * share-link text, and a given label is formatted into deal_for. Next come the post's own button
   * description and then the bonus, article, coupon and promotion texts, with open_deal last. A
   * null item goes straight to the label or open_deal.
   */
  public static String getOpenLabel(Post item, String label) {
    if (item != null && item.isBonus() && item.getId() == ContentDao.getDefaultCategoryId()) {
      return AppInfo.getResources().getString(StringResources.share_link);
    } else if (label != null) {
      return AppInfo.getResources().getString(StringResources.deal_for, label);
    } else if (item != null && item.getDealButtonDescription() != null) {
      return item.getDealButtonDescription();
    } else if (item != null && ((item.isBonus() && item.getId() == ContentDao.getDefaultCategoryId()) || item.getBonusId() > 0)) {
      return AppInfo.getResources().getString(StringResources.open_bonus_deal);
    } else if (item != null && item.isMagazine()) {
      return AppInfo.getResources().getString(StringResources.open_article);
    } else if (item != null && item.isCoupon()) {
      return AppInfo.getResources().getString(StringResources.open_coupon);
    } else {
      if (item != null && item.isAppAction()) {
        return item.getActionButton() != null ? item.getActionButton() : AppInfo.getResources().getString(StringResources.open_promotion);
      } else {
        return AppInfo.getResources().getString(StringResources.open_deal);
      }
    }
  }

  public static String getCountLabel(Post item) {
    if (item == null) {
      return "";
    }
    // Counts of 1000 and more are shown in whole thousands, rounded down: 1500 gives "1k", while
    // 999 stays "999".
    int count = item.getCommentCount();
    if (count >= 1000) {
      int hundreds = count / 1000;
      return hundreds + "k";
    }
    return String.valueOf(count);
  }

  /**
   * item is dereferenced when category is null, so it must not be null then. Non-article posts
   * without a category give null.
   */
  public static String getCategoryLabel(Post item, Category category) {
    if (category != null) {
      return category.getTitle();
    } else if (item.isMagazine()) {
      return AppInfo.getResources().getString(StringResources.menu_magazine);
    } else {
      return null;
    }
  }

  /**
   * Warms up the deal URL in the custom tab helper only for posts whose open action goes to that
   * URL. Bonus posts need a login, and tell-a-friend posts and posts with a positive bonusId are
   * skipped. Posts whose deal URL or content contains a fixed keyword, in any case and across
   * lines, are skipped too.
   */
  public static void preloadDealUrl(Post post, final Context context) {
    if ((!post.isBonus() || AccountManager.isLoggedIn()) && post.getDealUrl() != null
        && post.getId() != ContentDao.getDefaultCategoryId() && post.getBonusId() <= 0
        && !post.getDealUrl().matches("(?is).*ebay.*") && !(post.getContent() != null && post.getContent().matches("(?is).*ebay.*"))) {
      CustomTabsHelper.mayLaunchUrl(post.getDealUrl(), context);
    }
  }

  /**
   * Like openPost, but the plain deal case opens in a custom tab, or for HOLIDAY_GURU booking
   * links, in the booking screen.
   */
  public static void openPostInApp(Post post, ToolbarActivity activity) {
    doOpenPost(post, activity, false);
  }

  /**
   * Two checks return before any tracking: a logged-out user on a bonus post gets the login dialog
   * and a toast, and a post without a deal URL is ignored. Any coupon code is then copied to the
   * clipboard, whichever branch follows. Tell-a-friend posts are shared, posts with a positive
   * bonusId open a detail screen, and the rest open the deal URL.
   */
  private static void doOpenPost(final Post post, final ToolbarActivity activity, boolean externalBrowser) {
    boolean inviteFriends = post.getId() == ContentDao.getDefaultCategoryId();

    if (post.isBonus() && !AccountManager.isLoggedIn()) {
      activity.showDialogScreen(DialogScreen.LOGIN);
      ToastUtils.showToastResource(activity, inviteFriends ? StringResources.app_error_tell_a_friend_login :
          StringResources.app_error_bonus_deal_login);
      return;
    } else if (post.getDealUrl() == null) {
      return;
    }

    PostHelper.trackGo(post);

    if (post.getCouponCode() != null) {
      ClipboardHelper.copyToClipboard(activity, post.getCouponCode(), StringResources.success_copy_coupon, StringResources.app_error_copy_coupon);
    }

    long bonusId = post.getBonusId();
    // If this deal is the "tell-a-friend" link
    if (inviteFriends) {
      shareWithLoginCheck(post, activity);
    } else if (bonusId > 0) {
      if (App.is(App.MONSTER_DEALZ)) {
        // MONSTER_DEALZ opens MyBonusDealDetailActivity only when either lookup finds the bonus
        // deal, and shows a not-available toast otherwise.
        if (ContentDao.findBonusDeal(bonusId) != null || ContentDao.getBonusDeal(bonusId) != null) {
          activity.startActivity(activity.createIntent(MyBonusDealDetailActivity.class).putExtra("item", bonusId).putExtra("text", "my_bonus_deals"));
        } else {
          ToastUtils.showToastResource(activity, StringResources.app_error_bonus_deal_not_available);
        }
      } else {
        activity.startActivity(activity.createIntent(PostDetailActivity.class).putExtra("item", bonusId).putExtra("text", "bonus_deals"));
      }
    } else if (externalBrowser) {
      AppUtils.openUrl(activity, post.getDealUrl());
    } else {
      // Booking links open in the booking screen
      if (App.is(App.HOLIDAY_GURU) && CountryManager.getCurrentCountry().getUrls().booking != null && post.getDealUrl().contains(CountryManager.getCurrentCountry().getUrls().booking)) {
        activity.startScreenById(Screen.BOOKING, ContainerActivity.class, new Intent().putExtra("text", post.getDealUrl()), StringResources.menu_booking);
      } else {
        try {
          // The receiver intent carries the post id. A missing handler activity is logged with
          // that id and reported by a toast.
          CustomTabsHelper.openUrl(post.getDealUrl(), new Intent(activity, SharePostReceiver.class).putExtra("item", post.getId()), activity);
        } catch (ActivityNotFoundException e) {
          AppLogger.logErrorWithMessage("Broken deal url for id " + post.getId(), e);
          ToastUtils.showToastResource(activity, StringResources.app_error_open_url_failed);
        }
      }
    }
  }

  /**
   * Tracks with item.toString(), then opens the share link in a custom tab whose receiver intent
   * carries the bonus deal id.
   */
  public static void shareBonusDeal(MyBonusDeal item, ShareLink shareLink, ToolbarActivity activity) {
    Action.BONUS_DEAL_GO.track(item.toString());

    CustomTabsHelper.openUrl(shareLink.getUrl(), new Intent(activity, SharePostReceiver.class).putExtra("item", item.getId()), activity);
  }

  /**
   * The receiver intent carries the URL as parsed data. If no activity can open it, the error is
   * logged and a toast is shown.
   */
  public static void openShareUrl(String url, Activity activity) {
    try {
      CustomTabsHelper.openUrl(url, new Intent(activity, SharePostReceiver.class).setData(AppUtils.parseUri(url)), activity);
    } catch (ActivityNotFoundException e) {
      AppLogger.logErrorThrowable(e);
      ToastUtils.showToastResource(activity, StringResources.app_error_open_url_failed);
    }
  }

  /**
   * Each \n and \r becomes one space, so "a\r\nb" becomes "a  b" with two spaces. Null or empty
   * input returns null, not an empty string.
   */
  public static String stripNewlines(String text) {
    return !TextUtils.isEmpty(text) ? text.replace("\n", " ").replace("\r", " ") : null;
  }

  /**
   * Shake detection is paused while loading. On success, the post is stored under "global_posts"
   * and cached, and PostDetailActivity opens with that key only when dismissDialog returns true.
   * On failure, beforeFailure turns off the fallback message and resumes shake detection, then
   * afterFailure hands the URL to clearPreferredAndOpen.
   */
  public static void loadPostByUrl(final String url, final ToolbarActivity toolbar) {
    ShakeListener.suppress();
    final Dialog dialog = DialogHelper.showProgressDialog(toolbar, StringResources.loading_post);
    // Everything from "/#" on is replaced by "/", so ".../deals/42/#comments" becomes
    // ".../deals/42/".
    Api.execute(new PostRequest(url.replaceFirst("/#.*", "/")), new Callback<Post>(toolbar) {
      @Override
      protected void beforeFailure(SpiceException e) {
        disableFallbackMessage();
        ShakeListener.resumeAfterDelay();
      }

      @Override
      public void onSuccess(Post post) {
        ContentDao.storePosts("global_posts", new PostList(post));
        Api.putCache(post, ContentDao.cacheKey(post));
        if (DialogHelper.dismissDialog(dialog)) {
          toolbar.startActivity(toolbar.createIntent(PostDetailActivity.class).putExtra("item", post.getId()).putExtra("text", "global_posts"));
        }
        ShakeListener.resumeAfterDelay();
      }

      @Override
      protected void afterFailure(SpiceException e) {
        if (DialogHelper.dismissDialog(dialog)) {
          clearPreferredAndOpen(url, toolbar);
        }
      }
    });
  }

  /**
   * Same flow as loadPostByUrl but keyed by id, with no URL to fall back to on failure. An id of
   * -1 selects the loading_random_deal message and also calls onScreenAttached after the detail
   * screen opens.
   */
  public static void loadPostById(final long id, final ToolbarActivity toolbar) {
    ShakeListener.suppress();
    final Dialog dialog = DialogHelper.showProgressDialog(toolbar, id == -1 ? StringResources.loading_random_deal : StringResources.loading_post);
    Api.execute(new PostByIdRequest(id, false), new Callback<Post>(toolbar, StringResources.app_error_post_unable_to_load) {
      @Override
      public void onSuccess(Post post) {
        ContentDao.storePosts("global_posts", new PostList(post));
        Api.putCache(post, ContentDao.cacheKey(post));
        if (DialogHelper.dismissDialog(dialog)) {
          toolbar.startActivity(toolbar.createIntent(PostDetailActivity.class).putExtra("item", post.getId()).putExtra("text", "global_posts"));
          if (id == -1) {
            toolbar.onScreenAttached();
          }
        }
        ShakeListener.resumeAfterDelay();
      }

      @Override
      protected void beforeFailure(SpiceException e) {
        // disableFallbackMessage is called only when this dismiss returns false and the id is -1.
        if (!DialogHelper.dismissDialog(dialog) && id == -1) {
          disableFallbackMessage();
        }
        ShakeListener.resumeAfterDelay();
      }
    });
  }
}
