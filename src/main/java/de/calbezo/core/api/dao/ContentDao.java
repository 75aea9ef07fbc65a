/*
 * Keeps the app's in-memory catalogue of categories, posts, fixed front-page posts and bonus deals
 * in one serialized ItemStore, and keeps favorites and push-notification state in Preferences.
 * loadStore or reset must run before anything else, since every other method reads the static
 * store through getStore and would fail while it is null. Category data arrives through
 * fetchCategories, which links parents to children and records a fetch time that
 * needsCategoryUpdate later compares with server metadata. Post lists are written by storePosts
 * under a link key, and a post updated in one list replaces the same id in every other list.
 */
package de.calbezo.core.api.dao;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.EmptyResponseCallback;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.CategoryNode;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.AddFavoriteRequest;
import de.calbezo.core.api.request.CategoryListRequest;
import de.calbezo.core.api.request.RemoveFavoriteRequest;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.Preferences;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContentDao {

  public static final int CATEGORY_PAGE_SIZE = 15;
  public static final int POST_PAGE_SIZE = 100;
  public static final String UNCATEGORIZED = "uncategorized";

  /**
   * Types outside the listed set share the "category" bucket. A refresh is needed when that bucket
   * is empty, no fetch time is recorded, metadata is missing, or the server's modified time is
   * newer than the recorded fetch time.
   */
  public static boolean needsCategoryUpdate(String categoryType) {
    switch(categoryType) {
      case "post_tag":
      case "post_tag_recommendation":
      case "userdealcat":
      case "beratungscat":
      case "magazine_tag":
      case "shop":
      case "shop_top":
        break;
      default:
        categoryType = "category";
    }
    if(getCategories(categoryType).isEmpty()) {
      return true;
    } else {
      Long ts = getStore().lastCategoryUpdates.get(categoryType);
      MetaData meta = Meta.getMetaData();
      return ts == null || meta == null || ts < meta.getCategoryModifiedAt(categoryType);
    }
  }

  /**
   * Adds one page to the number of full pages only once no next page is reported; e.g. count 31
   * with no next page gives 1 + ceil(31/15) = 4, and any count with a next page gives 1.
   */
  public static int categoryPageCount(int count, boolean hasNextPage) {
    int pageCount = 1;
    if (!hasNextPage) {
      pageCount += (int) Math.ceil(count * 1.0 / CATEGORY_PAGE_SIZE);
    }
    return pageCount;
  }

  /**
   * Maps list prefixes to stored types ("deals…" to "category", "shops…" or "coupons…" to "shop",
   * "top_shops…" to "shop_top") and returns the live map from the store, so callers that clear or
   * fill it change the stored data directly.
   */
  public static Map<Long, Category> getCategories(String categoryType) {
    if (categoryType.startsWith("deals")) {
      categoryType = "category";
    } else if (categoryType.startsWith("shops") || categoryType.startsWith("coupons")) {
      categoryType = "shop";
    } else if (categoryType.startsWith("top_shops")) {
      categoryType = "shop_top";
    }
    LinkedHashMap<Long, Category> cats = getStore().categories.get(categoryType);
    if (cats == null) {
      // A missing type gets an empty map that is registered right away, so later writes through
      // the returned map persist.
      cats = new LinkedHashMap<>();
      getStore().categories.put(categoryType, cats);
    } else if (!UNCATEGORIZED.equals(categoryType)) {
      // Categories titled "uncategorized" (any case) are moved out of this type's map into the
      // "uncategorized" bucket, so the returned map for any other type never holds them.
      for (Iterator<Category> itor = cats.values().iterator(); itor.hasNext();) {
        Category category = itor.next();
        if (category.getTitle() != null && category.getTitle().equalsIgnoreCase(UNCATEGORIZED)) {
          itor.remove();
          // This nested call takes the UNCATEGORIZED branch, so it never re-enters this filtering
          // loop.
          getCategories(UNCATEGORIZED).put(category.getId(), category);
        }
      }
    }
    return cats;
  }

  /**
   * Plain type names return that type's categories; any other value must be a non-digit prefix
   * followed only by digits, e.g. "shops42" becomes id 42 in the "shop" map, and that category's
   * children are returned.
   */
  public static List<Category> getCategoryList(String categoryType) {
    Collection<Category> categories;
    switch (categoryType) {
      case "category":
      case "post_tag":
      case "post_tag_recommendation":
      case "shop":
      case "shop_top":
      case "userdealcat":
      case "beratungscat":
      case "magazine_tag":
        categories = getCategories(categoryType).values();
        break;
      default:
        // replaceFirst removes only the first run of non-digits, so the id must exist in the
        // resolved map for getChildren to be reachable.
        Category category = getCategories(categoryType).get(Long.parseLong(categoryType.replaceFirst("[^0-9]+", "")));
        categories = category.getChildren();
    }
    List<Category> filtered = new ArrayList<>();
    if (categories == null) {
      return filtered;
    } else if (categoryType.startsWith("post_tag")) {
      filtered.addAll(categories);
    } else {
      for (Category c : categories) {
        if (c.isAppEnabled()) {
          filtered.add(c);
        }
      }
    }
    return filtered;
  }

  public static List<CategoryNode> getFeedCategoryMapping() {
    return getStore().feedCategoryMapping;
  }

  /**
   * Rebuilds the parent and child links on the shared Category objects from the feed mapping, so
   * the hierarchy seen elsewhere follows the last call. Only nodes without a parent become roots
   * in the returned list; without a mapping the roots of "category" are used instead.
   */
  public static List<Category> getCategoryTree() {
    List<Category> categories = new ArrayList<>();
    if (!getFeedCategoryMapping().isEmpty()) {
      for (CategoryNode feedCat : getFeedCategoryMapping()) {
        Category category = findCategory(feedCat.getId());
        if (category != null) {
          // Links are reset first so a category that lost its parent in the mapping does not keep
          // a stale one.
          category.setParent(null);
          category.setParentId((Long) null);
          if (feedCat.hasParent()) {
            Category parent = findCategory(feedCat.getParentId());
            if (parent != null) {
              category.setParentId(parent.getId());
              category.setParent(parent);
            }
          } else {
            // Children are cleared and refilled from the mapping's child ids, skipping ids with no
            // known category.
            category.loadChildren(false).clear();
            if (feedCat.hasChildren()) {
              for (Long feedId : feedCat.getChildIds()) {
                Category feedCategory = findCategory(feedId);
                if (feedCategory != null) {
                  feedCategory.setParentId(category.getId());
                  feedCategory.setParent(category);
                  category.loadChildren(false).add(feedCategory);
                }
              }
            }
            categories.add(category);
          }
        }
      }
    } else {
      categories.addAll(getTopLevelCategories("category"));
    }
    sortCategories(categories);
    return categories;
  }

  /**
   * Collects ids from two levels only: each root of the tree and its direct children.
   */
  public static HashSet<Long> getCategoryIds() {
    HashSet<Long> ids = new HashSet<>();
    for (Category cat : getCategoryTree()) {
      ids.add(cat.getId());
      if (cat.getChildren() != null) {
        for (Category subCategory : cat.getChildren()) {
          ids.add(subCategory.getId());
        }
      }
    }
    return ids;
  }

  public static List<Category> getTopLevelCategories(String categoryType) {
    List<Category> cats = new ArrayList<>();
    for (Category cat : getCategories(categoryType).values()) {
      if (cat.getParent() == null) {
        cats.add(cat);
      }
    }
    sortCategories(cats);
    return cats;
  }

  /**
   * Returns null when the id is already listed. Ids and titles are both inserted at index 0 so
   * equal positions describe the same post, which removeNewPost relies on.
   */
  public static List<String> addNewPost(long id, String title) {
    List<Long> ids = getNewPostIds();
    if (ids.contains(id)) {
      return null;
    }
    // Dropping the "push" timestamp makes the push list count as stale so it is loaded again.
    getStore().lastPostUpdates.remove("push");
    // The count is written as the size before insertion plus one, matching the list length after
    // the add below.
    Preferences.putInt(PreferenceKeys.key_push_new_posts, ids.size() + 1);
    ids.add(0, id);
    Preferences.putObject(PreferenceKeys.key_push_new_posts_ids, ids, new TypeToken<List<Long>>() {
    });

    List<String> titles = getNewPostTitles();
    titles.add(0, title);
    Preferences.putObject(PreferenceKeys.key_push_new_posts_titles, titles, new TypeToken<List<String>>() {
    });

    // Tells metadata listeners that the new-post count and lists changed.
    Meta.notifyMetaDataRefreshed();
    return titles;
  }

  public static int getNewPostsCount() {
    return Preferences.getInt(PreferenceKeys.key_push_new_posts);
  }

  public static List<Long> getNewPostIds() {
    return Preferences.getObject(PreferenceKeys.key_push_new_posts_ids, new TypeToken<List<Long>>() {
    });
  }

  public static List<String> getNewPostTitles() {
    return Preferences.getObject(PreferenceKeys.key_push_new_posts_titles, new TypeToken<List<String>>() {
    });
  }

  /**
   * Returns a fixed default category id for two app variants and 0 for every other variant.
   */
  public static int getDefaultCategoryId() {
    switch (App.which()) {
      case DEAL_DOCTOR:
        return 77753;
      case MY_TOP_DEALS:
        return 132096;
    }
    return 0;
  }

  public static void clearPushState() {
    getStore().lastPostUpdates.remove("push");
    Preferences.removeValue(PreferenceKeys.key_push_new_posts);
    Preferences.removeValue(PreferenceKeys.key_push_new_posts_ids);
    Preferences.removeValue(PreferenceKeys.key_push_new_posts_titles);
  }

  private static ItemStore store;

  /**
   * Discards the in-memory store and reads it again from disk.
   */
  public static void reset() {
    store = null;
    loadStore();
  }

  public static void loadStore() {
    try {
      store = (ItemStore) AppStorage.readObject(Meta.getItemManagerPath());
    } catch (Exception e) {
      // InvalidClassException means the serialized form no longer matches the class, so it is
      // logged only as a warning; in either case the unreadable file is deleted.
      if (e instanceof InvalidClassException) {
        AppLogger.logWarningWithMessage("Failed to load existing item store", e);
      } else {
        AppLogger.logErrorWithMessage("Failed to load existing item store", e);
      }
      AppStorage.deleteFile(Meta.getItemManagerPath());
    }
    if(store == null) {
      store = new ItemStore();
    } else {
      // Fields read from an older serialized store can be null, so they are filled with empty
      // collections to keep later calls free of null checks.
      if(store.frontPagePostIds == null) {
        store.frontPagePostIds = new ArrayList<>();
      }
      if(store.fixedPosts == null) {
        store.fixedPosts = new HashMap<>();
      }
    }
  }

  /**
   * Returns true when cached categories are still fresh and the callback is not invoked; otherwise
   * starts the request, returns false and reports the outcome through the callback later.
   */
  public static boolean fetchCategories(String categoryType, final Callback<CategoryList> callback) {
    if (!needsCategoryUpdate(categoryType)) {
      return true;
    }
    // The time is taken before the request, so server changes made while it runs count as newer at
    // the next freshness check.
    final long requestStart = System.currentTimeMillis();
    final String type = categoryType;
    Api.execute(new CategoryListRequest(categoryType), new Callback<CategoryList>(callback.getContext(), PreferenceKeys.app_error_categories) {


      @Override
      public void onSuccess(CategoryList result) {
        Map<Long, Category> cats = new LinkedHashMap<>();
        for (Iterator<Category> itor = result.listIterator(); itor.hasNext(); ) {
          Category cat = itor.next();
          // When App.isNot(MY_TOP_DEALS) is false, categories with ids 1, 54 and 56 are removed
          // from the result itself, so the callback never sees them either.
          if (!App.isNot(App.MY_TOP_DEALS) && (cat.getId() == 1 || cat.getId() == 54 || cat.getId() == 56)) {
            itor.remove();
          } else {
            cats.put(cat.getId(), cat);
          }
        }
        // Second pass: once every kept category is indexed by id, each one whose parent id is
        // present is attached to that parent in both directions.
        for (Category category : result) {
          category.getChildren();
          Long id = category.getParentId();
          if (cats.containsKey(id)) {
            Category parent = cats.get(id);
            parent.addChild(category);
            category.setParent(parent);
          }
        }
        // The type's stored map is replaced wholesale, so categories missing from the response
        // disappear from the cache.
        getCategories(type).clear();
        getCategories(type).putAll(cats);
        setCategoryUpdateTime(type, requestStart);
        callback.onSuccess(result);
      }

      @Override
      protected void afterFailure(SpiceException spiceException) {
        // The callback receives a null exception instead of the original one.
        callback.onRequestFailure((SpiceException) null);
      }
    });
    return false;
  }

  /**
   * Returns false when the post was not a favorite. Otherwise the id list is saved, the post is
   * removed from the cached favorites list, and the server is told only for MY_TOP_DEALS with a
   * signed-in account.
   */
  public static boolean removeFavorite(Post post, String categoryType) {
    List<Long> fav = getFavoriteIds(categoryType);
    if (fav.remove(post.getId())) {
      Action.FAVORITE_REMOVE.track(post.toString());
      String key = favoritesKey(categoryType);
      Preferences.putObject(key, fav, new TypeToken<List<Long>>() {
      });
      if (getStore().posts.containsKey(key)) {
        getStore().posts.get(key).remove(post.getId());
      }
      if (App.is(App.MY_TOP_DEALS) && AccountManager.isLoggedIn()) {
        Api.execute(new RemoveFavoriteRequest(post.getId()), new EmptyResponseCallback());
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Searches every category type's map in the store's iteration order and returns the first match.
   */
  public static Category findCategory(long id) {
    for (LinkedHashMap<Long, Category> cats : getStore().categories.values()) {
      if (cats.containsKey(id)) {
        return cats.get(id);
      }
    }
    return null;
  }

  public static boolean isFavorite(long id, String categoryType) {
    List<Long> fav = getFavoriteIds(categoryType);
    return fav.contains(id);
  }

  /**
   * Returns false when the id is already present. A new favorite goes into a fresh map ahead of
   * the earlier entries, so the cached favorites list shows it first.
   */
  public static boolean addFavorite(Post post, String categoryType) {
    List<Long> fav = getFavoriteIds(categoryType);
    if (!fav.contains(post.getId()) && fav.add(post.getId())) {
      Action.FAVORITE_ADD.track(post.toString());
      String key = favoritesKey(categoryType);
      Preferences.putObject(key, fav, new TypeToken<List<Long>>() {
      });
      Map<Long, Post> local = new LinkedHashMap<>();
      if (getStore().posts.containsKey(key)) {
        local = getStore().posts.get(key);
      }
      LinkedHashMap<Long, Post> update = new LinkedHashMap<>();
      update.put(post.getId(), post);
      update.putAll(local);
      getStore().posts.put(key, update);
      if (App.is(App.MY_TOP_DEALS) && AccountManager.isLoggedIn()) {
        Api.execute(new AddFavoriteRequest(post.getId()), new EmptyResponseCallback());
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Searches every bonus-deal list, unlike getBonusDeal, which reads only "my_bonus_deals".
   */
  public static MyBonusDeal findBonusDeal(long id) {
    for (Map<Long, MyBonusDeal> deals : getStore().myBonusDeals.values()) {
      MyBonusDeal deal = deals.get(id);
      if (deal != null) {
        return deal;
      }
    }
    return null;
  }

  /**
   * Lookup order: fixed posts for "deals", then the list for the given link, then, for three app
   * variants and any link containing "favorites", the "top_deals" list.
   */
  public static Post findPost(String link, long id) {
    Post post = null;
    if ("deals".equals(link) && getStore().fixedPosts.containsKey(id)) {
      post = getStore().fixedPosts.get(id);
    }
    if (post == null) {
      if (getStore().posts.containsKey(link)) {
        post = getStore().posts.get(link).get(id);
      }
    }
    if (post == null && App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ) && link != null && link.contains("favorites")) {
      post = findPost("top_deals", id);
    }
    return post;
  }

  public static void clearPosts() {
    getStore().posts.clear();
    getStore().lastPostUpdates.clear();
    getStore().frontPagePostIds.clear();
    getStore().fixedPosts.clear();
  }

  /**
   * The "deals" list also owns the front-page order and fixed posts, so those are cleared with it.
   */
  public static void removePosts(String link) {
    getStore().posts.remove(link);
    getStore().lastPostUpdates.remove(link);
    if ("deals".equals(link)) {
      getStore().frontPagePostIds.clear();
      getStore().fixedPosts.clear();
    }
  }

  public static void saveFavorites(List<Long> favorites, String link) {
    Preferences.putObject(favoritesKey(link), favorites, new TypeToken<List<Long>>() {
    });
  }

  public static void clearBonusDeals() {
    getStore().myBonusDeals.clear();
    getStore().lastMyBonusDealsUpdates.clear();
  }

  /**
   * Sorts in place by ascending sort order, then by collator title for ties, and returns the same
   * list for chaining.
   */
  public static List<Category> sortCategories(List<Category> categories) {
    Collections.sort(categories, (lhs, rhs) -> {
      int os = lhs.getSortOrder() - rhs.getSortOrder();
      return os == 0 ? AppInfo.collator.compare(lhs.getTitle(), rhs.getTitle()) : os;
    });
    return categories;
  }

  public static ItemStore getStore() {
    return store;
  }

  /**
   * Rounds the current position up to a whole page, then counts the pages still needed; e.g.
   * currentPage 20 with totalCount 100 rounds to 30 and gives ceil(70/15) = 5.
   */
  public static int remainingPageCount(int currentPage, int totalCount) {
    int next = currentPage;
    int diff = next % CATEGORY_PAGE_SIZE;
    if (diff > 0) {
      next += CATEGORY_PAGE_SIZE - diff;
    }
    return (int) Math.ceil((totalCount - next) * 1.0 / CATEGORY_PAGE_SIZE);
  }

  public static List<Post> getPosts(String link) {
    if (link == null) {
      return new ArrayList<>();
    }
    List<Post> posts = new ArrayList<>();
    if (getStore().posts.containsKey(link)) {
      // The front page keeps its own order in frontPagePostIds, where negative ids point into
      // fixedPosts and positive ids into the "deals" map; ids with no matching post are skipped.
      if ("deals".equals(link)) {
        LinkedHashMap<Long, Post> postMap = getStore().posts.get(link);
        for (long frontPostId : getStore().frontPagePostIds) {
          if (frontPostId < 0) { // fixed post
            long fixedPostId = frontPostId * -1;
            if (getStore().fixedPosts.containsKey(fixedPostId)) {
              posts.add(getStore().fixedPosts.get(fixedPostId));
            }
          } else {
            if (postMap.containsKey(frontPostId)) {
              posts.add(postMap.get(frontPostId));
            }
          }
        }
      } else {
        posts.addAll(getStore().posts.get(link).values());
      }
    }
    if (link.equals("favorites")) {
      // ascending by modification time
      Collections.sort(posts, (p1, p2) -> Double.compare(p1.getModifiedAt().getTime(), p2.getModifiedAt().getTime()));
    }
    return posts;
  }

  public static List<MyBonusDeal> getBonusDeals() {
    if (getStore().myBonusDeals.get("my_bonus_deals") != null) {
      return new ArrayList<>(getStore().myBonusDeals.get("my_bonus_deals").values());
    } else {
      return new ArrayList<>();
    }
  }

  public static String cacheKey(Post post) {
    return postCacheKey(post.getType(), post.getId());
  }

  /**
   * Cache keys combine country, type and id; e.g. country "de", type "post" and id 42 give
   * "de_loadPost_post_42".
   */
  public static String postCacheKey(String type, long postId) {
    return CountryManager.getCurrentCountryCode() + "_loadPost_" + type + "_" + postId;
  }

  /**
   * Replaces only entries that already exist in other lists, so each list shows the latest copy
   * but never gains new posts.
   */
  private static void propagatePost(Post post, String link) {
    for (String key : getStore().posts.keySet()) {
      if (!key.equals(link)) {
        Map<Long, Post> map = getStore().posts.get(key);
        if (map.containsKey(post.getId())) {
          map.put(post.getId(), post);
        }
      }
    }
  }

  private static void propagateBonusDeal(MyBonusDeal deal, String link) {
    for (String key : getStore().myBonusDeals.keySet()) {
      if (!key.equals(link)) {
        Map<Long, MyBonusDeal> map = getStore().myBonusDeals.get(key);
        if (map.containsKey(deal.getId())) {
          map.put(deal.getId(), deal);
        }
      }
    }
  }

  /**
   * Adds posts to the list for the given link and removes already-known, unmarked posts from the
   * caller's list, so after the call that list holds only new or marked posts.
   */
  public static void storePosts(String link, List<Post> posts) {
    if (!getStore().posts.containsKey(link)) {
      getStore().posts.put(link, new LinkedHashMap<>());
    }
    Map<Long, Post> postMap = getStore().posts.get(link);
    // Three app variants replace the "top_deals" list when more than one post arrives; "push",
    // "global_posts" and "promotions" are replaced on every call.
    boolean clearData = (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123) && TextUtils.equals(link, "top_deals") && posts.size() > 1);
    if (clearData || TextUtils.equals(link, "push") || TextUtils.equals(link, "global_posts") || TextUtils.equals(link, "promotions")) {
      postMap.clear();
    }
    for (Iterator<Post> itor = posts.iterator(); itor.hasNext(); ) {
      Post post;
      try {
        post = itor.next();
      } catch (ClassCastException e) {
        AppLogger.logErrorThrowable(e);
        itor.remove();
        continue;
      }
      // A duplicate is removed from the caller's list, but the stored entry is still overwritten
      // with the new copy below.
      if (postMap.containsKey(post.getId()) && !post.isMarked()) {
        itor.remove();
      }
      // Marked posts go to fixedPosts instead of the link's map, so getPost and findPost reach
      // them there.
      if (post.isMarked()) {
        getStore().fixedPosts.put(post.getId(), post);
      } else {
        postMap.put(post.getId(), post);
      }
      if ("deals".equals(link)) {
        // fixed posts are kept in the front page order with negated ids
        getStore().frontPagePostIds.add(post.isMarked() ? -1 * post.getId() : post.getId());
      }
      propagatePost(post, link);
    }
  }

  /**
   * Works like storePosts for bonus deals: known ids are removed from the caller's list but still
   * overwritten, and each deal is copied into other lists that already hold it.
   */
  public static void storeBonusDeals(String link, List<MyBonusDeal> deals) {
    if (!getStore().myBonusDeals.containsKey(link)) {
      getStore().myBonusDeals.put(link, new LinkedHashMap<>());
    }
    Map<Long, MyBonusDeal> dealMap = getStore().myBonusDeals.get(link);

    // Only MONSTER_DEALZ replaces the "my_bonus_deals" list, and only when more than one deal
    // arrives.
    boolean clearData = (App.is(App.MONSTER_DEALZ) && TextUtils.equals(link, "my_bonus_deals") && deals.size() > 1);
    if (clearData) {
      dealMap.clear();
    }
    for (Iterator<MyBonusDeal> itor = deals.iterator(); itor.hasNext(); ) {
      MyBonusDeal deal;
      try {
        deal = itor.next();
      } catch (ClassCastException e) {
        AppLogger.logErrorThrowable(e);
        itor.remove();
        continue;
      }
      if (dealMap.containsKey(deal.getId())) {
        itor.remove();
      }
      dealMap.put(deal.getId(), deal);
      propagateBonusDeal(deal, link);
    }
  }

  /**
   * Records when a type was fetched; needsCategoryUpdate compares this with the server's modified
   * time.
   */
  public static void setCategoryUpdateTime(String type, long timestamp) {
    getStore().lastCategoryUpdates.put(type, timestamp);
  }

  public static List<Long> getFavoriteIds(String link) {
    try {
      return Preferences.getObject(favoritesKey(link), new TypeToken<List<Long>>() {
      });
    } catch (ClassCastException e) {
      AppLogger.logErrorThrowable(e);
      Preferences.removeKey(favoritesKey(link));
      return getFavoriteIds(link);
    }
  }

  public static List<Comment> getComments() {
    return new ArrayList<>(getStore().comments.values());
  }

  /**
   * Fixed posts are checked first; then each list is searched and the first post with the id is
   * returned.
   */
  public static Post getPost(long id) {
    if (getStore().fixedPosts.containsKey(id)) {
      return getStore().fixedPosts.get(id);
    } else {
      for (Map<Long, Post> postMap : getStore().posts.values()) {
        Post post = postMap.get(id);
        if (post != null) {
          return post;
        }
      }
    }
    return null;
  }

  /**
   * Same rule as categoryPageCount with 100 posts per page; e.g. count 250 with no next page gives
   * 1 + 3 = 4.
   */
  public static int postPageCount(int count, boolean hasNextPage) {
    int pageCount = 1;
    if (!hasNextPage) {
      pageCount += (int) Math.ceil(count * 1.0 / POST_PAGE_SIZE);
    }
    return pageCount;
  }

  public static MyBonusDeal getBonusDeal(long id) {
    return getStore().myBonusDeals.containsKey("my_bonus_deals") ? getStore().myBonusDeals.get("my_bonus_deals").get(id) : null;
  }

  /**
   * Removes the entry at the same index from ids and titles to keep them aligned. The stored count
   * is deleted rather than decremented, and the "push" list is marked stale.
   */
  public static void removeNewPost(long postId) {
    List<Long> ids = getNewPostIds();
    int pos = ids.indexOf(postId);
    if (pos < 0) {
      return;
    }
    getStore().lastPostUpdates.remove("push");
    Preferences.removeValue(PreferenceKeys.key_push_new_posts);
    ids.remove(pos);
    Preferences.putObject(PreferenceKeys.key_push_new_posts_ids, ids, new TypeToken<List<Long>>() {
    });
    List<String> titles = getNewPostTitles();
    if (pos < titles.size()) {
      titles.remove(pos);
    }
    Preferences.putObject(PreferenceKeys.key_push_new_posts_titles, titles, new TypeToken<List<String>>() {
    });
    Meta.notifyMetaDataRefreshed();
  }

  /**
   * The key is the favorites resource string followed by the upper-cased current country code, so
   * each country keeps its own favorites.
   */
  public static String favoritesKey(String link) {
    return AppInfo.getResources().getString(PreferenceKeys.key_favorites) + CountryManager.getCurrentCountryCode().toUpperCase();
  }

  /**
   * Only the title is taken from the partial post; each cached copy of the full post is then
   * updated in place and written back to the API cache under its post key.
   */
  public static void mergePost(Post partialPost, Post fullPost) {
    if (partialPost.getTitle() != null) {
      fullPost.setTitle(partialPost.getTitle());
    }
    for (String type : getStore().posts.keySet()) {
      Post cached = getStore().posts.get(type).get(fullPost.getId());
      if (cached != null) {
        cached.copyFrom(fullPost);
        Api.putCache(cached, cacheKey(cached));
      }
    }
  }

  public static void setFeedCategoryMapping(List<CategoryNode> feedCategoryMapping) {
    getStore().feedCategoryMapping = feedCategoryMapping;
  }
}
