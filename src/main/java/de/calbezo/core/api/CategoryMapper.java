/*
 * Translates between the post type values the server attaches to posts and the feed category names
 * the app uses, in both directions, and answers a few setting lookups. toCategory and toPostType
 * are not exact inverses: several types fold into one category, and the bonus, user deal and
 * magazine results depend on which app build App.is reports. Everything here is a static constant
 * or a static method, with no state shared between calls.
 */
package de.calbezo.core.api;

public final class CategoryMapper {

  public static final String FEED = "feed";
  public static final String FEED_FILTER = "feed_filter";
  public static final String RECOMMENDATIONS = "recommendations";
  public static final String PROMOTIONS = "promotions";
  public static final String CONSULTING = "consulting";
  public static final String FAVORITES = "favorites";
  public static final String SEARCH_PREFIX = "search_";


  public static final String PUSH = "push";
  public static final String MANUAL_PUSH_ENABLED = "manual_push_enabled";
  public static final String CHAT = "chat";
  public static final String COMMENTS = "comments";

  public static final String FIXED_POSTS = "fixed_posts";
  public static final String POST_TAG = "post_tag";
  public static final String POST_TAG_RECOMMENDATION = "post_tag_recommendation";

  // categories
  public static final String USER_DEAL_CATEGORY = "userdealcat";
  public static final String BERATUNG_CATEGORY = "beratungscat";

  public static final String MAGAZINE_TAG = "magazine_tag";
  public static final String SHOP = "shop";
  public static final String SHOP_TOP = "shop_top";

  /**
   * Holds the same text as POST_TAG, so equals or a switch cannot tell the two constants apart.
   */
  public static final String POST_TAG_ALIAS = "post_tag";

  /**
   * Post type values as they appear on posts; toCategory reads them and toPostType returns them.
   */
  public static final String TYPE_POST = "post";
  public static final String TYPE_TOP = "top";
  public static final String TYPE_BONUS = "bonus";
  public static final String TYPE_FREE = "free";
  public static final String TYPE_COUPON = "coupon";
  public static final String TYPE_MAGAZIN = "magazin";
  public static final String TYPE_GUIDE = "guide";
  public static final String TYPE_RATGEBER = "ratgeber";
  public static final String TYPE_TRAVEL_MAGAZINE = "travel_magazine";
  public static final String TYPE_BERATUNG = "beratung";
  public static final String TYPE_HOTEL = "hotel";
  public static final String TYPE_USERDEAL = "userdeal";
  public static final String TYPE_USERGADGET = "usergadget";
  public static final String TYPE_APP_ACTION = "app_action";

  /**
   * Category names returned by toCategory and read by toPostType, which also accepts them with a
   * numeric section suffix.
   */
  public static final String GLOBAL_POSTS = "global_posts";
  public static final String ALL_POSTS = "all_posts";
  public static final String TOP_DEALS = "top_deals";
  public static final String BONUS_DEALS = "bonus_deals";
  public static final String DEALS = "deals";
  public static final String FREE_DEALS = "free_deals";
  public static final String COUPONS = "coupons";
  public static final String SHOPS = "shops";
  public static final String TOP_SHOPS = "top_shops";
  public static final String MAGAZINE = "magazine";
  public static final String USER_DEALS = "user_deals";
  public static final String MY_BONUS_DEALS = "my_bonus_deals";

  public static final String CATEGORY = "category";

  public static final String PUSH_ENABLED = "push_enabled";
  public static final String TERM_FILTER_ENABLED = "term_filter_enabled";
  public static final String KEYWORD_FILTER_ENABLED = "keyword_filter_enabled";

  /**
   * Maps a post type to its category; null, unknown and differently cased values all fall through
   * to GLOBAL_POSTS, e.g. "top" gives "top_deals" but "Top" or "shop" gives "global_posts".
   */
  public static String toCategory(String category) {
    String result = null;
    if (category != null) {
      switch (category) {
        case TYPE_TOP:
          result = TOP_DEALS;
          break;
        case TYPE_BONUS:
          // When App.is reports MONSTER_DEALZ, bonus posts go to MY_BONUS_DEALS instead of
          // BONUS_DEALS; toPostType maps both back to "bonus".
          if (App.is(App.MONSTER_DEALZ)) {
            result = MY_BONUS_DEALS;
          } else {
            result = BONUS_DEALS;
          }
          break;
        case TYPE_POST:
          result = ALL_POSTS;
          break;
        case TYPE_USERDEAL:
        // Both user deal types share one category; going back, toPostType picks between them by
        // app build, so a "usergadget" post comes back as "userdeal" unless App.is reports
        // CHINA_GADGETS.
        case TYPE_USERGADGET:
          result = USER_DEALS;
          break;
        case TYPE_FREE:
          result = FREE_DEALS;
          break;
        case TYPE_COUPON:
          result = COUPONS;
          break;
        case TYPE_MAGAZIN:
        // Four magazine types fold into MAGAZINE; toPostType later restores only the one matching
        // the current app build.
        case TYPE_GUIDE:
        case TYPE_RATGEBER:
        case TYPE_TRAVEL_MAGAZINE:
          result = MAGAZINE;
          break;
        case TYPE_BERATUNG:
          result = CONSULTING;
          break;
        case TYPE_HOTEL:
          result = RECOMMENDATIONS;
          break;
        case TYPE_APP_ACTION:
          result = PROMOTIONS;
          break;
      }
    }

    // Reached for null input and for any value without a case above.
    if (result == null) {
      result = GLOBAL_POSTS;
    }

    return result;
  }

  /**
   * Only the exact text "userdealcat" selects the user deal filter key; null and every other
   * value, BERATUNG_CATEGORY included, get the general category filter key.
   */
  public static int filterKeyFor(String category) {
    if (USER_DEAL_CATEGORY.equals(category)) {
      return StringResources.key_filter_user_deal_categories;
    } else {
      return StringResources.key_filter_categories;
    }
  }

  /**
   * Calling equals on the constant makes a null argument return false instead of throwing.
   */
  public static boolean isManualPushEnabled(String category) {
    return MANUAL_PUSH_ENABLED.equals(category);
  }

  /**
   * True only when the given id equals the editors' choice setting key; any other id gives false.
   */
  public static boolean isEditorsChoiceEnabled(int settingId) {
    boolean result = false;
    if (settingId == StringResources.key_feed_editors_choice_enabled) {
      result = true;
    }
    return result;
  }

  /**
   * Maps a category back to a post type, defaulting to "post" for null or unknown input such as
   * "global_posts" or "feed".
   */
  public static String toPostType(final String category) {

    String result = TYPE_POST;
    if (category != null) {
      // category could have a appended section id separated by underscore, remove that one
      String formattedCategory = category.replaceFirst("_[0-9]+", "");
      switch (formattedCategory) {
        case TOP_DEALS:
          result = TYPE_TOP;
          break;
        case BONUS_DEALS:
        case MY_BONUS_DEALS:
          result = TYPE_BONUS;
          break;
        case USER_DEALS:
          if (App.is(App.CHINA_GADGETS)) {
            result = TYPE_USERGADGET;
          } else {
            result = TYPE_USERDEAL;
          }
          break;
        case FREE_DEALS:
          result = TYPE_FREE;
          break;
        case COUPONS:
          result = TYPE_COUPON;
          break;
        case MAGAZINE:
          // Checked in this order; a build matching none of the three named apps gets "magazin".
          if (App.is(App.HOLIDAY_GURU)) {
            result = TYPE_TRAVEL_MAGAZINE;
          } else if (App.is(App.MEIN_BABY_123)) {
            result = TYPE_GUIDE;
          } else if (App.is(App.CHINA_GADGETS)) {
            result = TYPE_RATGEBER;
          } else {
            result = TYPE_MAGAZIN;
          }
          break;
        case CONSULTING:
          result = TYPE_BERATUNG;
          break;
        case RECOMMENDATIONS:
          result = TYPE_HOTEL;
          break;
        case PROMOTIONS:
          result = TYPE_APP_ACTION;
          break;
      }
    }

    return result;
  }
}
