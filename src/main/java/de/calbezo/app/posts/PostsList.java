/*
 * Shows one paginated list of posts, chosen by the screen's cache key, in a RecyclerView whose
 * layouts, flags and request arguments vary with the active App constant and that key. requestPage
 * fetches a page in one of two ways: a SpiceRequest through Api.execute, or an RxJava feed from
 * Repository for three apps on "deals". Both paths end in PostPaginationCallback, which writes the
 * page into ContentDao, and the list is read back from ContentDao by cache key. getDataItemType
 * picks a view type per post, getLayoutId and createViewHolder turn it into a layout and an inner
 * holder, and the item decoration draws day headers wherever isSectionHeader reports a date
 * change. The mode flags set in onCreate are read by every holder and decoration, so they must be
 * set before any view is bound.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.RatingHelper;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.feedutil.ListPaging;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.CategoryListRequest;
import de.calbezo.core.api.request.PostListRequest;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.DoubleUtils;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.PriceFormat;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.util.MenuIconTinter;
import de.calbezo.core.ui.util.TypefaceHelper;
import de.calbezo.core.ui.view.IconPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static de.calbezo.core.api.App.CHINA_GADGETS;
import static de.calbezo.core.api.App.DEAL_DOCTOR;
import static de.calbezo.core.api.App.HOLIDAY_GURU;
import static de.calbezo.core.api.App.MEIN_BABY_123;
import static de.calbezo.core.api.App.MONSTER_DEALZ;
import static de.calbezo.core.api.App.MY_TOP_DEALS;

public class PostsList extends PaginatedListMaster<Post>
{
    /**
     * View types returned by getDataItemType. 0 is the plain post layout, and -3 marks a null
     * post, for which getLayoutId gives 0 and createViewHolder gives null.
     */
    private static final int TYPE_DEAL_RATED = 1;
    private static final int TYPE_CONSULTATION = 2;
    private static final int TYPE_ARTICLE = 3;
    private static final int TYPE_BONUS = 4;
    private static final int TYPE_COUPON = 5;

    /**
     * Screen-wide switches fixed once in onCreate from the App constant and the cache key, then
     * read by holders and decorations on every bind and draw.
     */
    private boolean gridMode;
    private boolean favoriteEnabled;
    private boolean categorySections;
    private boolean showFlags;
    private boolean isSearch;

    /**
     * Category ids sent with post requests. updateFilters rebuilds them on each getFilterIds call
     * and again after a category refresh finishes.
     */
    private List<String> filterIds;
    /**
     * Ids that ContentDao reports as new posts, matched by PostViewHolder to show the push flag.
     * Stays null until first loaded, which the holder checks before use.
     */
    private List<Long> pushFlagIds;

    /**
     * True only on phones that use a large font or high density. Holders then drop a title line or
     * hide secondary price text to save room.
     */
    private boolean isPreferenceFiltered()
    {
        return !isTablet() && (Preferences.isLargeFont() || Preferences.isHighDensity());
    }

    /**
     * A cache key ending in digits is treated as one category. For example "category_42" gives
     * filterIds ["42"], because replaceFirst strips the first run of non-digits. Any other key
     * uses FilterManager's excluded category ids for that key.
     */
    private void updateFilters()
    {
        if (super.getCacheKey().matches(".*?[0-9]+"))
        {
            filterIds = new ArrayList<>();
            filterIds.add(super.getCacheKey().replaceFirst("[^0-9]+", ""));
        }
        else
        {
            filterIds = FilterManager.getExcludedCategoryIds(super.getCacheKey());
        }
    }

    @Override
    protected boolean isGridMode()
    {
        return gridMode;
    }

    /**
     * SectionDecoration uses this as its HOLIDAY_GURU switch for the extra header and divider
     * offsets.
     */
    protected boolean flushPendingLoad()
    {
        return App.is(HOLIDAY_GURU);
    }

    protected final List<String> getFilterIds()
    {
        updateFilters();
        return filterIds;
    }

    protected final void loadPushFlagIds()
    {
        pushFlagIds = ContentDao.getNewPostIds();
    }

    /**
     * Checking expiry also starts a background category refresh when ContentDao says one is due.
     * The refresh rebuilds filterIds when it finishes, and the result here does not wait for it.
     * The cache counts as expired if the base rule says so or nothing is stored under this key
     * yet.
     */
    @Override
    protected boolean isCacheExpired()
    {
        if (ContentDao.needsCategoryUpdate(FilterManager.normalizeCategoryType(getCacheKey())))
        {
            // attempt to update asynchronously
            updateCategories(this::updateFilters);
        }

        return super.isCacheExpired() || !ContentDao.getStore().posts.containsKey(getCacheKey());
    }

    /**
     * Push ids are loaded before the stored posts are returned, so the first bind of these items
     * already knows which posts to flag.
     */
    @Override
    public List<Post> getEmptyItems()
    {
        loadPushFlagIds();
        return ContentDao.getPosts(getCacheKey());
    }

    /**
     * Room reserved above a section header, in pixels. For example, at density 2.0 HOLIDAY_GURU
     * gets 80 in grid mode and 72 in list mode. SectionDecoration uses the same value as the
     * height of the band it paints.
     */
    @Override
    protected int getSpacingForPosition(final int position)
    {
        if (App.is(HOLIDAY_GURU))
            return (int) (AppInfo.getResources().getDisplayMetrics().density * (isGridMode() ? 40 : 36));
        else if (App.is(MONSTER_DEALZ, MEIN_BABY_123))
            return (int) (AppInfo.getResources().getDisplayMetrics().density * (isGridMode() ? 32 : 28));
        else
            return super.getSpacingForPosition(position);
    }

    /**
     * Decides whether a day header goes above the item at this data position. Both decorations and
     * appendItems call it.
     */
    @Override
    protected boolean isSectionHeader(final int position)
    {
        // These lists never get headers: grid lists in CHINA_GADGETS, magazine lists in three
        // apps, and the feed list in any app.
        if (App.is(CHINA_GADGETS) && isGridMode())
            return false;
        else if (App.is(DEAL_DOCTOR, MEIN_BABY_123, CHINA_GADGETS) && getCacheKey().equals("magazine"))
            return false;
        else if (getCacheKey().equals("feed"))
            return false;

        // A position outside the list gets no header instead of throwing.
        if (position < 0 || getItems().size() <= position)
            return false;
        final Post item = getItems().get(position);
        if (item == null || getCacheKey().equals("top_deals") || getCacheKey().equals("bonus_deals"))
            return false;
        // Marked posts, which PostViewHolder shows with the pin icon, never start a section.
        if (item.isMarked())
            return false;
        // The first item starts a section whenever none of the checks above ruled it out.
        if (position == 0)
            return true;

        final int prevIndex = position - 1;
        final Post prevItem = getItems().get(prevIndex);
        // An undated predecessor forces a new section because there is no day to compare with.
        if (prevItem.getCreatedAt() == null)
            return true;
        final int currentDay = DateFormatter.localDays(item.getCreatedAt());
        // Skipping marked items matters in a list like this: a Monday post, then marked posts,
        // then another Monday post. The last one is compared with the earlier Monday post and gets
        // no header. If every earlier item is marked, the loop stops on a marked one and the code
        // falls back to the directly preceding item's day.
        if (prevItem.isMarked())
        {
            // compare with the closest earlier item that is not marked
            Post nextItem = null;
            for (int i = prevIndex; i >= 0; i--)
            {
                nextItem = getItems().get(i);
                if (!nextItem.isMarked())
                    break;
            }
            if (nextItem != null && !nextItem.isMarked())
                return DateFormatter.localDays(nextItem.getCreatedAt()) != currentDay;
        }
        return DateFormatter.localDays(prevItem.getCreatedAt()) != currentDay;
    }

    /**
     * HOLIDAY_GURU uses one column in every mode. Other apps use three columns on tablets and two
     * on phones in grid mode, and one column in list mode.
     */
    @Override
    protected int getSpanCount()
    {
        if (App.is(HOLIDAY_GURU))
            return 1;
        return isGridMode() ? (isTablet() ? 3 : 2) : 1;
    }

    /**
     * No spacing for DEAL_DOCTOR's deals list, 12dp for HOLIDAY_GURU grids, and the shared
     * top_no_section_offset dimension everywhere else.
     */
    @SuppressWarnings("MagicNumber")
    @Override
    protected int getItemSpacing()
    {
        if (App.is(DEAL_DOCTOR) && getCacheKey().equals("deals"))
            return 0;
        return isGridMode() && App.is(HOLIDAY_GURU)
                ? (int) (AppInfo.getResources().getDisplayMetrics().density * 12)
                : AppInfo.getResources().getDimensionPixelSize(R.dimen.top_no_section_offset);
    }

    /**
     * Builds the SpiceRequest for one page of 15 posts. The deals list gets app-specific arguments
     * with extra type names. The switch has no breaks, so an app without a case, or CHINA_GADGETS
     * outside the "de" country code, drops out of it to the shared request at the end.
     */
    protected com.octo.android.robospice.request.SpiceRequest<PostList> createPostRequest(final int page)
    {
        if (getCacheKey().equals("deals"))
        {
            switch (App.which())
            {
                case DEAL_DOCTOR:
                    return new PostListRequest(page, 15,
                            false, true,
                            getFilterIds(),
                            CategoryMapper.toPostType(getCacheKey()),
                            "userdeal", "magazin");

                case MY_TOP_DEALS:
                    return new PostListRequest(page, 15,
                            !Preferences.isShowExpired(), true,
                            getFilterIds(),
                            CategoryMapper.toPostType(getCacheKey()),
                            "userdeal", "magazin");

                case MONSTER_DEALZ:
                    return new PostListRequest(page, 15,
                            false, true,
                            getFilterIds(),
                            CategoryMapper.toPostType(getCacheKey()),
                            "userdeal");

                case CHINA_GADGETS:
                    if ("de".equalsIgnoreCase(CountryManager.getCurrentCountryCode()))
                    {
                        return new PostListRequest(page, 15,
                                false,
                                getFilterIds(),
                                CategoryMapper.toPostType(getCacheKey()),
                                "ratgeber");
                    }
            }
        }

        // MEIN_BABY_123's free_deals list replaces getFilterIds with a fixed one-element id list
        // and uses the "post" type instead of one derived from the key.
        if (App.is(MEIN_BABY_123) && getCacheKey().equals("free_deals"))
        {
            //noinspection MagicNumber
            return new PostListRequest(page, 15,
                    false,
                    Collections.singletonList("8151"),
                    CategoryMapper.toPostType("post"));
        }

        return new PostListRequest(page, 15,
                false,
                getFilterIds(),
                CategoryMapper.toPostType(getCacheKey()));
    }

    /**
     * Header text for a section is the relative date of its first post, upper-cased in the app
     * locale for MY_TOP_DEALS.
     */
    protected String getPostTitle(final int position)
    {
        if (App.is(MY_TOP_DEALS))
            return getItems().get(position).getRelativeDate().toUpperCase(AppInfo.getLocale());
        else
            return getItems().get(position).getRelativeDate();
    }

    @Override
    public Screen getScreen()
    {
        return Screen.PAGE_DEALS;
    }

    /**
     * Returns the time in milliseconds that onCacheKeyChanged last stored for this key, or 0 when
     * nothing was stored. The map lives in ContentDao's shared store.
     */
    @Override
    protected final long getCacheDuration(final String cacheKey)
    {
        final Long timestamp = ContentDao.getStore().lastPostUpdates.get(cacheKey);
        return timestamp != null ? timestamp : 0L;
    }

    /**
     * Grid mode swaps in the _grid layout for every type except consultation, which has a single
     * layout. Unknown types, including -3 for null posts, yield 0.
     */
    @Override
    protected int getLayoutId(final int viewType)
    {
        switch (viewType)
        {
            case 0:
                return isGridMode() ? R.layout.item_deal_grid : R.layout.item_deal;
            case TYPE_DEAL_RATED:
                return isGridMode() ? R.layout.item_deal_rated_grid : R.layout.item_deal_rated;
            case TYPE_CONSULTATION:
                return R.layout.item_consultation;
            case TYPE_ARTICLE:
                return isGridMode() ? R.layout.item_article_grid : R.layout.item_article;
            case TYPE_BONUS:
                return isGridMode() ? R.layout.item_bonus_deal_grid : R.layout.item_bonus_deal;
            case TYPE_COUPON:
                return isGridMode() ? R.layout.item_coupon_grid : R.layout.item_coupon;
            default:
                return 0;
        }
    }

    /**
     * The order of checks sets priority: for example, a post that is both bonus and coupon is
     * shown as bonus.
     */
    @Override
    protected int getDataItemType(final int position)
    {
        final Post post = getItems().get(position);
        if (post == null)
            return -3;
        if (post.isBonus())
            return TYPE_BONUS;
        // Magazine posts get the article layout only in HOLIDAY_GURU or on the magazine list.
        // Elsewhere they use the plain layout.
        if (post.isMagazine())
            return App.is(HOLIDAY_GURU) || getCacheKey().equals("magazine") ? TYPE_ARTICLE : 0;
        if (post.isConsultation())
            return TYPE_CONSULTATION;
        if (post.isCoupon())
            return TYPE_COUPON;
        // The rated layout is used when favoriteEnabled is set, or for user content in
        // MY_TOP_DEALS. For example, a user post in MY_TOP_DEALS reaches TYPE_DEAL_RATED even with
        // favoriteEnabled false.
        if (!favoriteEnabled && (!post.isUserContent() || !App.is(MY_TOP_DEALS)))
            return 0;
        return TYPE_DEAL_RATED;
    }

    /**
     * Each view type maps to one holder: TYPE_CONSULTATION to StatusViewHolder, TYPE_ARTICLE to
     * ConsultationViewHolder, TYPE_BONUS to ImageViewHolder and TYPE_COUPON to DealViewHolder.
     * Rated deals get the text-only SimpleRatingViewHolder in three apps and the bar-drawing
     * RatingViewHolder elsewhere.
     */
    @Override
    protected RecyclerScreenFragment<Post>.ItemViewHolder createViewHolder(final View view, final int viewType)
    {
        switch (viewType)
        {
            case 0:
                return new PostViewHolder(view);
            case TYPE_DEAL_RATED:
                return App.is(MONSTER_DEALZ, MEIN_BABY_123, MY_TOP_DEALS) ?
                       new SimpleRatingViewHolder(view) : new RatingViewHolder(view);
            case TYPE_CONSULTATION:
                return new StatusViewHolder(view);
            case TYPE_ARTICLE:
                return new ConsultationViewHolder(view);
            case TYPE_BONUS:
                return new ImageViewHolder(view);
            case TYPE_COUPON:
                return new DealViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    protected void initViews(final View view)
    {
        super.initViews(view);
        if (!isGridMode() && App.isNot(HOLIDAY_GURU) &&
                (getCacheKey().equals("magazine") || getCacheKey().equals("bonus_deals")))
            view.setBackgroundColor(AppInfo.getColor(R.color.slight_gray));
        // HOLIDAY_GURU, CHINA_GADGETS, MONSTER_DEALZ and MEIN_BABY_123 draw filled section bands
        // with optional dividers. The other apps draw plain bold header text.
        getRecyclerView().addItemDecoration(App.is(HOLIDAY_GURU, CHINA_GADGETS, MONSTER_DEALZ, MEIN_BABY_123) ?
                            new SectionDecoration() : new HeaderDecoration());
    }

    /**
     * These flags are computed once per fragment instance, after super.onCreate. Because && binds
     * tighter than ||, categorySections is true for HOLIDAY_GURU on any list and for MEIN_BABY_123
     * only on magazine.
     */
    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        gridMode = Preferences.isGridEnabled() && !getCacheKey().equals("consulting");
        favoriteEnabled = App.is(DEAL_DOCTOR, MONSTER_DEALZ, MEIN_BABY_123) && !getCacheKey().equals("bonus_deals");
        categorySections = App.is(HOLIDAY_GURU) || App.is(MEIN_BABY_123) && getCacheKey().equals("magazine");
        // showFlags holds for DEAL_DOCTOR, CHINA_GADGETS and MONSTER_DEALZ outside top_deals,
        // user_deals and magazine, and for MY_TOP_DEALS outside top_deals.
        showFlags = App.is(DEAL_DOCTOR, CHINA_GADGETS, MONSTER_DEALZ) && !getCacheKey().equals("top_deals")
                && !getCacheKey().equals("user_deals") && !getCacheKey().equals("magazine")
                || App.is(MY_TOP_DEALS) && !getCacheKey().equals("top_deals");
        // Any key containing "search_" marks a search list. BaseViewHolder drops the first
        // "search_".length() characters of the key and highlights each remaining space-separated
        // word.
        isSearch = getCacheKey().contains("search_");
    }

    @Override
    public Screen getDetailScreen()
    {
        return Screen.POST_DETAILS;
    }

    /**
     * Records when the list under this key was last replaced. getCacheDuration reads the same
     * entry back.
     */
    @Override
    protected final void onCacheKeyChanged(final String cacheKey)
    {
        ContentDao.getStore().lastPostUpdates.put(cacheKey, System.currentTimeMillis());
    }

    /**
     * Synchronized like handleEvent, so the item list is not changed while an event is being
     * handled on this fragment.
     */
    @Override
    public synchronized void appendItems(final List<Post> newItems, final boolean isRefresh)
    {
        // The size is taken before appending, so prevSize is the data position of the first new
        // item. The refresh below is skipped while RecyclerView is computing a layout, where
        // change notifications are not allowed.
        final int prevSize = getItems().size();
        super.appendItems(newItems, isRefresh);

        // refresh the item before the appended ones if the first appended item starts a new section
        if (!newItems.isEmpty() && prevSize > 0 && getAdapter() != null && !getRecyclerView().isComputingLayout() &&
                isSectionHeader(prevSize))
            getAdapter().notifyItemChanged(toAdapterPosition(prevSize - 1));

        // In multi-column mode the span index cache is cleared, so spans are computed again for
        // the new items.
        if (getSpanCount() > 1)
            getSpanSizeLookup().invalidateSpanIndexCache();
    }

    /**
     * Fetches the next page, or the first page on refresh, after starting a background category
     * refresh if one is due.
     */
    @Override
    public void requestPage(boolean isRefresh)
    {
        if (ContentDao.needsCategoryUpdate(FilterManager.normalizeCategoryType(getCacheKey())))
        {
            // attempt to update asynchronously
            updateCategories(this::updateFilters);
        }

        if (isRefresh)
            showRefresh();
        else
            showPagingIndicator();
        // Push ids are reloaded only on refresh. Paging keeps the set loaded earlier.
        if (isRefresh)
            loadPushFlagIds();
        if (App.is(DEAL_DOCTOR, MONSTER_DEALZ, MY_TOP_DEALS) &&
                getCacheKey().equals("deals"))
        {
            // The three apps' deals lists go through the RxJava feed. Refresh asks for page 1;
            // otherwise ListPaging.countPages works out the page from the stored posts with a page
            // size of 15. Other lists ask ContentDao.categoryPageCount for the page, based on the
            // stored count.
            int pageIndex = isRefresh ? 1 : ListPaging.countPages(ContentDao.getPosts(getCacheKey()), 15);
            loadPosts(isRefresh, pageIndex);
        }
        else
        {
            int pageCount = ContentDao.categoryPageCount(ContentDao.getPosts(getCacheKey()).size(), isRefresh);
            executeRequest(isRefresh, createPostRequest(pageCount));
        }
    }

    /**
     * Reads the corner radius from the item's CardView, or 0 when the layout has none.
     * getChildViewHolder throws IllegalArgumentException for a view that is not a child of the
     * RecyclerView; that case is logged and treated as square.
     */
    @Override
    protected float getCornerRadius(final View view)
    {
        try
        {
            final PostsList.BaseViewHolder holder = (PostsList.BaseViewHolder) getRecyclerView().getChildViewHolder(view);
            return holder.cardView != null ? holder.cardView.getRadius() : 0;
        }
        catch (IllegalArgumentException e)
        {
            AppLogger.logErrorThrowable(e);
            return 0;
        }
    }

    /**
     * The checks stop a long click from opening the menu when the position is outside the data
     * list or the fragment has no activity.
     */
    @Override
    protected void onItemLongClick(final View view, final int position)
    {
        if (getActivity() != null && position >= 0 && getItems().size() > position)
        {
            Action.LONG_CLICK.track("posts");
            showPostMenu(getItems().get(position), view);
        }
    }

    /**
     * RxJava counterpart of executeRequest. requestPage calls it only for DEAL_DOCTOR,
     * MY_TOP_DEALS and MONSTER_DEALZ, the three branches below that assign request.
     */
    private void loadPosts(final boolean isRefresh, final int page)
    {
        final PostPaginationCallback callback = new PostPaginationCallback(isRefresh);

        io.reactivex.Single<PostList> request = null;
        Repository repository = Repository.getInstance(getContext().getApplicationContext());

        if (App.is(DEAL_DOCTOR))
        {
            request = repository.getFeed(
                    page,
                    false,
                    getFilterIds(),
                    CategoryMapper.toPostType(getCacheKey()),
                    "userdeal", "magazin"
            );
        }
        else if (App.is(MY_TOP_DEALS))
        {
            request = repository.getFeed(
                    page,
                    !Preferences.isShowExpired(),
                    getFilterIds(),
                    CategoryMapper.toPostType(getCacheKey()),
                    "userdeal", "magazin"
            );
        }
        else if (App.is(MONSTER_DEALZ))
        {
            request = repository.getFeed(
                    page,
                    false, getFilterIds(),
                    CategoryMapper.toPostType(getCacheKey()),
                    "userdeal"
            );
        }

        // Results go to the same PostPaginationCallback the SpiceRequest path uses, so storage and
        // paging state are handled in one place.
        final io.reactivex.observers.DisposableSingleObserver<PostList> observer = new io.reactivex.observers.DisposableSingleObserver<PostList>()
        {
            @Override
            public void onSuccess(PostList postList)
            {
                callback.onRequestSuccess(postList);
            }

            @Override
            public void onError(Throwable e)
            {
                AppLogger.logErrorThrowable(e);
                // There is no SpiceException on this path, so the failure is reported with null
                // after logging.
                callback.beforeFailure(null);
            }
        };
        // The network call runs on the io scheduler and the result is observed on the Android main
        // thread, where views may be touched.
        request
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Registering the observer in getDisposables() lets it be disposed together with the
        // fragment's other subscriptions.
        getDisposables().add(observer);
    }

    /**
     * ICON_FONT_LOADED rebinds every item so icon glyphs render with the font now available.
     * HOME_CLICKED scrolls back to the top, and other events go to the base class.
     */
    @Override
    protected synchronized void handleEvent(final AppEvent event, final Intent intent)
    {
        switch (event)
        {
            case ICON_FONT_LOADED:
                refreshAdapter();
                break;

            case HOME_CLICKED:
                getRecyclerView().smoothScrollToPosition(0);
                break;

            default:
                super.handleEvent(event, intent);
        }
    }

    /**
     * Fetches the category list for this key's category type and rebuilds ContentDao's category
     * tree. Only the generic "category" type, plus two extra types for DEAL_DOCTOR, is fetched.
     * For any other type nothing runs and the callback is never called.
     */
    private void updateCategories(final CategoryUpdateCallback callback)
    {
        // The time is taken before the request starts, so the stored update time marks when
        // fetching began.
        final long updateTimestamp = System.currentTimeMillis();
        final String categoryType = FilterManager.normalizeCategoryType(getCacheKey());
        if (categoryType.equalsIgnoreCase("category") || App.is(App.DEAL_DOCTOR)
                && (categoryType.equalsIgnoreCase("userdealcat") ||
                    categoryType.equalsIgnoreCase("beratungscat")))
        {
            Api.execute(new CategoryListRequest(categoryType),
                        new Callback<CategoryList>(getActivity(), R.string.app_error_categories)
            {
                @Override
                public void onSuccess(final CategoryList categoryList)
                {
                    // The map is cleared and refilled in one pass, and parents are linked in a
                    // second pass, because a child may come before its parent in the list.
                    final Map<Long, Category> allCategories = ContentDao.getCategories(categoryType);
                    allCategories.clear();
                    for (final Category category : categoryList)
                        allCategories.put(category.getId(), category);
                    // link every category to its parent
                    for (final Category category : categoryList)
                    {
                        final Long parentId = category.getParentId();
                        if (allCategories.containsKey(parentId))
                        {
                            final Category parent = allCategories.get(parentId);
                            parent.addChild(category);
                            category.setParent(parent);
                        }
                    }
                    // Stored only on success, so a failed fetch leaves the earlier update time in
                    // place.
                    ContentDao.setCategoryUpdateTime(categoryType, updateTimestamp);

                    if (callback != null)
                        callback.onCategoryUpdated();
                }

                @Override
                protected void beforeFailure(final com.octo.android.robospice.persistence.exception.SpiceException e)
                {
                    AppLogger.logErrorThrowable(e);

                    // The callback runs on failure too, so filters are recomputed from whatever
                    // categories are cached.
                    if (callback != null)
                        callback.onCategoryUpdated();
                }
            });
        }
    }

    /**
     * Builds the long-press menu for one post. favorite is read once here and captured by the
     * click listener, so the listener toggles the state the menu showed.
     */
    protected final void showPostMenu(final Post item, final View anchor)
    {
        final boolean favorite = ContentDao.isFavorite(item.getId(), getCacheKey());
        final PopupMenu popup = new IconPopupMenu(getActivity(), anchor);
        popup.inflate(R.menu.post_popup);
        final MenuItem openItem = popup.getMenu().findItem(R.id.action_go);
        // Open is offered only for clickable posts whose id differs from ContentDao's default
        // category id.
        openItem.setVisible(item.isClickable() && item.getId() != ContentDao.getDefaultCategoryId());
        openItem.setTitle(PostHelper.getDefaultOpenLabel(item));
        final MenuItem favItem = popup.getMenu().findItem(R.id.action_favorite);
        // Coupons and bonus posts cannot be favorited, so their favorite entry is hidden.
        favItem.setVisible(!item.isCoupon() && !item.isBonus());
        favItem.setTitle(favorite ? R.string.menu_action_unfavorite : R.string.menu_action_favorite);
        favItem.setIcon(favorite ? R.drawable.ic_star_24dp : R.drawable.ic_star_outline_24dp);
        MenuIconTinter.setMenuIconsColor(popup.getMenu(), R.color.accent);
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_go)
            {
                PostHelper.openPostInApp(item, getToolbarActivity());
                return true;
            }
            else if (menuItem.getItemId() == R.id.action_favorite)
            {
                final String listKey = getCacheKey();
                // The message and the REFRESH_FAVORITES event go out only when the ContentDao add
                // or remove returns true. The event carries the post id in the "item" extra.
                if (favorite ? ContentDao.removeFavorite(item, listKey) : ContentDao.addFavorite(item, listKey))
                {
                    String typeName = getString(PostHelper.getTypeNameRes(item));
                    String favLabel = getString(favorite ? R.string.favorites_removed_var : R.string.favorites_added_var,
                            typeName);
                    showMessage(favLabel);
                    dispatchEvent(AppEvent.REFRESH_FAVORITES,
                                  new Intent().putExtra("item", item.getId()));
                }
                return true;
            }
            else if (menuItem.getItemId() == R.id.action_share)
            {
                PostHelper.shareWithLoginCheck(item, getToolbarActivity());
                return true;
            }
            else
            {
                return false;
            }
        });
        // The deal URL is preloaded as soon as the menu opens, before any choice is made.
        PostHelper.preloadDealUrl(item, getActivity());
        // Any exception from showing the popup is logged, and the menu is then not shown.
        try
        {
            popup.show();
        }
        catch (Exception e)
        {
            AppLogger.logErrorThrowable(e);
        }
    }

    /**
     * Runs a SpiceRequest through Api with a new PostPaginationCallback for this refresh or paging
     * call.
     */
    protected void executeRequest(final boolean isRefresh, final com.octo.android.robospice.request.SpiceRequest<PostList> request)
    {
        Api.execute(request, new PostPaginationCallback(isRefresh));
    }

    @Override
    protected String getDefaultListKey()
    {
        return "global_posts";
    }

    @Override
    protected boolean isHighlightEnabled()
    {
        return true;
    }

    /**
     * Base of every holder. It finds the card, title, subtitle and tablet content views once per
     * inflated view, then binds the title and subtitle. Subclasses set the title line count
     * through getTitleLines, where 0 leaves the layout's own setting.
     */
    private abstract class BaseViewHolder extends ItemViewHolder
    {
        /**
         * Kept for getCornerRadius; null in layouts without a card.
         */
        private final CardView cardView;
        protected final TextView titleView;
        private final TextView subtitleView;
        private final View contentLayout;
        private final LinearLayout.LayoutParams contentParams;
        private final LinearLayout.LayoutParams dividerParams;

        protected abstract int getTitleLines();

        @Override
        public void onRecycled()
        {
            super.onRecycled();
            titleView.setText("");
        }

        /**
         * Returns 0, meaning no limit is applied, in grid mode with both large font and high
         * density. Otherwise it returns the list title-line resource.
         */
        protected int getSubtitleLines()
        {
            if (isGridMode() && Preferences.isLargeFont() && Preferences.isHighDensity())
                return 0;
            else
                return AppInfo.getResources().getInteger(R.integer.list_item_max_title_lines);
        }

        @SuppressWarnings("MagicNumber")
        private BaseViewHolder(final View itemView)
        {
            super(itemView);
            cardView = itemView.findViewById(R.id.cvPost);
            titleView = itemView.findViewById(R.id.tvTitle);
            subtitleView = itemView.findViewById(R.id.tvSubtitle);
            contentLayout = itemView.findViewById(R.id.rlContent);
            // Layout params are kept only on tablets in list mode, where bindItem adjusts the
            // content and divider weights. The casts assume both views sit in a LinearLayout.
            contentParams = isTablet() && !isGridMode() && contentLayout != null ?
                            (LinearLayout.LayoutParams) contentLayout.getLayoutParams() : null;
            final View dividerView = itemView.findViewById(R.id.vDivider);
            dividerParams = contentParams != null && dividerView != null ?
                            (LinearLayout.LayoutParams) dividerView.getLayoutParams() : null;
        }

        @Override
        public void bindItem(final int dataPosition, final Post post)
        {
            if (contentParams != null)
            {
                final int weight = AppInfo.getResources().getInteger(R.integer.list_item_content_weight);
                // Portrait adds one to the resource weight: with a resource value of 3, portrait
                // gets 4 and landscape 3. The parent is laid out again only when the weight
                // actually changes, and the divider follows the content weight.
                final int landscapeBonus = isLandscape() ? 0 : 1;
                if (contentParams.weight != weight + landscapeBonus)
                {
                    contentParams.weight = weight + landscapeBonus;
                    if (dividerParams != null)
                        dividerParams.weight = weight + landscapeBonus;
                    contentLayout.getParent().requestLayout();
                }
            }

            // determine the post title, including special formatting
            String postTitle = Post.prefixExpired(post.getTitle(), post.isExpired());
            // Search lists keep the expired prefix and run highlightMatch once per term. For the
            // key "search_red shoes", both "red" and "shoes" are highlighted. Other lists use the
            // post's formatted title instead.
            if (isSearch)
            {
                final String[] searchTerms = getCacheKey().substring("search_".length()).split(" ");
                for (final String term : searchTerms)
                    postTitle = Post.highlightMatch(term, postTitle);
            }
            else
            {
                postTitle = post.getFormattedTitle();
                // MEIN_BABY_123 marks posts created after the cache time and not expired with a
                // coloured new label. It is also the app where PostViewHolder never looks up a
                // separate new-flag view.
                if (App.is(MEIN_BABY_123))
                    if (post.getCreatedAt().getTime() > getCacheTime() && !post.isExpired())
                        postTitle = Post.prependColoredLabel(postTitle,
                                AppInfo.getResources().getString(R.string.flag_new));
            }
            // The title is HTML and is converted to spans, so highlight and label markup shows as
            // styling.
            titleView.setText(AppUtils.htmlToSpanned(postTitle));

            // setLines fixes the height at exactly that many lines, keeping rows the same height.
            // Three apps skip it and only cap the title with setMaxLines.
            final int titleLines = getTitleLines();
            if (titleLines > 0)
            {
                if (App.isNot(HOLIDAY_GURU, MONSTER_DEALZ, MEIN_BABY_123))
                    titleView.setLines(titleLines);
                titleView.setMaxLines(titleLines);
            }
            if (subtitleView != null)
            {
                subtitleView.setText(post.getSubtitle());
                // A subtitle limit of 0 leaves the current max lines unchanged.
                final int subtitleLines = getSubtitleLines();
                if (subtitleLines > 0)
                {
                    subtitleView.setMaxLines(subtitleLines);
                }
            }
        }
    }

    /**
     * Holder for plain deals and base of the rating and consultation holders. It adds flags for
     * new, pushed, hot, marked and typed posts. A flag view stays null when that flag does not
     * apply to the app or list, and bindItem skips nulls.
     */
    private class PostViewHolder extends PriceViewHolder
    {
        private final TextView newFlag;
        private final View flagView;
        private final View pinIcon;
        private final TextView flagTag;
        private final TextView flagType;
        private final View flagBackground;
        private final View hotDealFlag;
        private final View pushFlag;

        private PostViewHolder(final View itemView)
        {
            super(itemView);
            // No new flag on the push, favorites and consulting lists, or in MEIN_BABY_123.
            newFlag = getCacheKey().equals("push") ||
                    getCacheKey().equals("favorites") ||
                    getCacheKey().equals("consulting") ||
                    App.is(MEIN_BABY_123) ?
                      null : (TextView) itemView.findViewById(R.id.tvNewFlag);
            flagView = itemView.findViewById(R.id.vFlag);
            pinIcon = itemView.findViewById(R.id.ivPin);
            flagTag = App.is(HOLIDAY_GURU, App.MY_TOP_DEALS) ? null : (TextView) itemView.findViewById(R.id.tvFlagTag);
            flagType = App.is(HOLIDAY_GURU) ? null : (TextView) itemView.findViewById(R.id.tvFlagType);
            flagBackground = App.is(HOLIDAY_GURU, App.MY_TOP_DEALS) ? null : itemView.findViewById(R.id.vFlagBackground);
            hotDealFlag = App.isNot(DEAL_DOCTOR, MEIN_BABY_123) ? null : itemView.findViewById(R.id.ivHotDealFlag);
            // The push flag is looked up only when the feed is enabled and this list is not the
            // push list itself.
            pushFlag = App.isFeedEnabled() && !TextUtils.equals(getCacheKey(), "push") ?
                         itemView.findViewById(R.id.ivPushFlag) : null;

            // With flags off, most apps hide the flag area but keep its space. HOLIDAY_GURU
            // instead turns it into a button that opens the post menu for the bound item, with a
            // toast on long click.
            if (!showFlags && flagView != null)
            {
                if (App.isNot(HOLIDAY_GURU))
                {
                    flagView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    flagView.setOnClickListener(v -> showPostMenu(getItems().get(getDataPosition()), v));
                    ToastUtils.enableToastOnLongClick(flagView);
                }
            }
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);
            // A post is new when it was created after the cache time. Hot posts show the hot flag;
            // new posts that are not hot keep its space as invisible; the rest collapse it.
            final boolean isNew = post.getCreatedAt().getTime() > getCacheTime();
            if (newFlag != null)
            {
                newFlag.setVisibility(isNew ? View.VISIBLE : View.GONE);
            }
            if (pushFlag != null)
            {
                final boolean isPush = pushFlagIds != null && pushFlagIds.contains(post.getId());
                pushFlag.setVisibility(isPush ? View.VISIBLE : View.GONE);
            }
            if (hotDealFlag != null)
            {
                hotDealFlag.setVisibility(post.isDealHot() ? View.VISIBLE : isNew ? View.INVISIBLE : View.GONE);
            }

            // MY_TOP_DEALS shows its discount text and flags user content. Elsewhere, with
            // showFlags set, a magazine flag comes first, then a marked flag (not on favorites),
            // then user deal, then top deal; otherwise the flag is hidden but keeps its space.
            // With showFlags false, the visibility set in the constructor stays.
            if (flagView != null)
            {
                if (App.is(MY_TOP_DEALS))
                {
                    PostHelper.bindDiscountText(post, flagType);
                    if (showFlags)
                        flagView.setVisibility(post.isUserContent() ? View.VISIBLE : View.GONE);
                }
                else if (showFlags && post.isMagazine())
                {
                    flagView.setVisibility(View.VISIBLE);
                    flagTag.setText(R.string.flag_magazine);
                    flagType.setText(null);
                    flagBackground.setBackgroundResource(R.drawable.user_deal_triangle);
                }
                else if (showFlags && post.isMarked() && !getCacheKey().equals("favorites"))
                {
                    flagView.setVisibility(View.VISIBLE);
                    flagTag.setText("");
                    flagType.setText("");
                    flagBackground.setBackgroundResource(R.drawable.fixed_post_triangle);
                }
                else if (showFlags && post.isUserContent())
                {
                    flagView.setVisibility(View.VISIBLE);
                    flagTag.setText(R.string.flag_deal);
                    flagType.setText(R.string.flag_user);
                    flagBackground.setBackgroundResource(R.drawable.user_deal_triangle);
                }
                else if (showFlags && post.isTopDeal())
                {
                    flagView.setVisibility(View.VISIBLE);
                    flagTag.setText(R.string.flag_deal);
                    flagType.setText(R.string.flag_top);
                    flagBackground.setBackgroundResource(R.drawable.top_deal_triangle);
                }
                else if (showFlags)
                {
                    flagView.setVisibility(View.INVISIBLE);
                }

                // The pin shows for marked posts outside favorites, and is only updated when the
                // layout has a flag view.
                if (pinIcon != null)
                {
                    boolean showPin = post.isMarked() && !getCacheKey().equals("favorites");
                    pinIcon.setVisibility(showPin ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Holder for bonus posts: title, subtitle and one large image, with no title line limit.
     */
    private class ImageViewHolder extends BaseViewHolder
    {
        private final ImageView image;
        private final View progress;

        @Override
        protected int getTitleLines()
        {
            return 0;
        }

        private ImageViewHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);
            progress = itemView.findViewById(R.id.progress);
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);

            // Outside MY_TOP_DEALS, grid mode or a missing app content picture uses the post
            // thumbnail, MEDIUM in grid and LARGE in list. MY_TOP_DEALS, and lists in other apps
            // that have the picture, load the app content picture with the default thumbnail as
            // fallback.
            if (App.isNot(MY_TOP_DEALS) && (isGridMode() || post.getAppContentPic() == null))
            {
                post.showThumbnail(image,
                        isGridMode() ?
                        Images.Size.MEDIUM :
                        Images.Size.LARGE,
                        progress, getRecyclerView());
            }
            else
            {
                ImageLoader.loadImage(post.getAppContentPic(),
                                      image, progress,
                                      R.drawable.default_thumb, getRecyclerView());
            }
        }
    }

    /**
     * Adds a single-line date and shop row and a comment count to BaseViewHolder.
     */
    private abstract class InfoViewHolder extends BaseViewHolder
    {
        private final TextView miscView;
        private final TextView commentsView;
        private final ImageView commentsIcon;

        /**
         * Grid lists without large font or high density use the grid limit. HOLIDAY_GURU otherwise
         * leaves lines to the layout. The rest use the list limit, one lower when
         * isPreferenceFiltered.
         */
        @Override
        protected int getTitleLines()
        {
            if (isGridMode() && !Preferences.isLargeFont() && !Preferences.isHighDensity())
                return AppInfo.getResources().getInteger(R.integer.grid_item_max_title_lines);
            else if (App.is(HOLIDAY_GURU))
                return 0;
            else
                return adjustLines(AppInfo.getResources().getInteger(R.integer.list_item_max_title_lines));
        }

        /**
         * For example, a list limit of 3 becomes 2 on a phone with a large font.
         */
        int adjustLines(final int lines)
        {
            return isPreferenceFiltered() ? (lines - 1) : lines;
        }

        private InfoViewHolder(final View itemView)
        {
            super(itemView);
            miscView = itemView.findViewById(R.id.tvMisc);
            commentsView = itemView.findViewById(R.id.tvComments);
            commentsIcon = itemView.findViewById(R.id.ivCommentsIcon);
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);

            // MY_TOP_DEALS shows no date. HOLIDAY_GURU shows date and time in grid mode and time
            // only in list mode. CHINA_GADGETS, and other apps in list mode, show a relative date;
            // other apps in grid mode show none.
            String date = null;
            if (App.isNot(MY_TOP_DEALS) && post.getCreatedAt() != null)
            {
                if (App.is(HOLIDAY_GURU))
                {
                    final DateFormatter.Format format = isGridMode() ?
                                                        DateFormatter.Format.DATE_TIME :
                                                        DateFormatter.Format.TIME;
                    date = format.format(post.getCreatedAt());
                }
                else if (App.is(CHINA_GADGETS) || !isGridMode())
                {
                    date = DateFormatter.formatRelativeDefault(post.getCreatedAt(),
                                                               DateFormatter.Format.DATE);
                }
            }
            // The shop name is put into the author_list string only when it is not empty.
            String shopName = null;
            if (!post.getShopNameOrEmpty().isEmpty())
            {
                shopName = AppInfo.getResources().getString(
                        R.string.author_list,
                        post.getShopNameOrEmpty());
            }
            if (miscView != null)
            {
                miscView.setVisibility(View.VISIBLE);
                miscView.setSingleLine();
                miscView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                // Date and shop share one row, joined by a newline when there are several columns
                // and by a space otherwise. With neither, the row turns invisible but keeps its
                // height.
                if (date != null && shopName != null)
                {
                    miscView.setText(date + (getSpanCount() > 1 ? "\n" : " ") + shopName);
                }
                else if (date != null)
                {
                    miscView.setText(date);
                }
                else if (shopName != null)
                {
                    miscView.setText(shopName);
                }
                else
                {
                    miscView.setVisibility(View.INVISIBLE);
                }
            }

            if (commentsView != null)
            {
                // Posts with closed comments and none posted hide the count but keep its space.
                if (!post.isCommentsOpen() && post.getTotalComments() == 0)
                {
                    commentsIcon.setVisibility(View.INVISIBLE);
                    commentsView.setVisibility(View.INVISIBLE);
                }
                else if (!App.is(MEIN_BABY_123, MONSTER_DEALZ) &&
                         !(App.is(MY_TOP_DEALS) && post.isMagazine()) ||
                        post.getCommentCount() >= 1)
                {
                    commentsIcon.setVisibility(View.VISIBLE);
                    commentsView.setVisibility(View.VISIBLE);
                    commentsView.setText(PostHelper.getCountLabel(post));
                    // In MONSTER_DEALZ, MEIN_BABY_123 and for MY_TOP_DEALS magazine posts, the
                    // count's parent may have been hidden by the branch below on an earlier bind
                    // of this reused view, so it is shown again here.
                    if (App.is(MONSTER_DEALZ, MEIN_BABY_123) || App.is(MY_TOP_DEALS) && post.isMagazine())
                    {
                        ((View) commentsView.getParent()).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // The same cases collapse the whole comment row, parent included, when the
                    // comment count is below one.
                    commentsIcon.setVisibility(View.GONE);
                    commentsView.setVisibility(View.GONE);
                    ((View) commentsView.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds price, comparison price, thumbnail and an optional category title and icon to
     * InfoViewHolder. It is the base of PostViewHolder.
     */
    private abstract class PriceViewHolder extends InfoViewHolder
    {
        /**
         * Whether the icon font has been applied to this holder's icon view. It is set after the
         * first successful load, so the font file is read once per holder.
         */
        private boolean typefaceLoaded;
        private final View priceLayout;
        private final TextView dealForView;
        private final TextView priceView;
        private final TextView priceComparisonView;
        private final ImageView imageView;
        private final View progressView;
        private final TextView categoryTitleView;
        private final TextView categoryIconView;

        /**
         * The image is cleared so a reused row does not show the previous post's picture while the
         * next thumbnail loads.
         */
        @Override
        public void onRecycled()
        {
            super.onRecycled();
            imageView.setImageDrawable(null);
        }

        private PriceViewHolder(final View itemView)
        {
            super(itemView);
            priceLayout = itemView.findViewById(R.id.llPrice);
            dealForView = itemView.findViewById(R.id.tvDealFor);
            priceView = itemView.findViewById(R.id.tvPrice);
            // Comparison prices exist only in three apps, and the strike-through style is applied
            // once here.
            priceComparisonView = App.is(MY_TOP_DEALS, MONSTER_DEALZ, MEIN_BABY_123) ?
                                  (TextView) itemView.findViewById(R.id.tvPriceComparison) :
                                  null;
            imageView = itemView.findViewById(R.id.ivImage);
            progressView = itemView.findViewById(R.id.progress);
            // Category views are looked up only when categorySections is set, and the icon view
            // only for HOLIDAY_GURU.
            categoryTitleView = categorySections ? (TextView) itemView.findViewById(R.id.tvCategoryTitle) : null;
            categoryIconView = categorySections && App.is(HOLIDAY_GURU) ?
                               (TextView) itemView.findViewById(R.id.tvCategoryIcon) : null;
            if (priceComparisonView != null)
            {
                priceComparisonView.setPaintFlags(priceComparisonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);

            String price;
            // List mode, and MY_TOP_DEALS and HOLIDAY_GURU in any mode, use formatPrice(true).
            // Other grids use the shorter formatted price.
            if (!isGridMode() || App.is(MY_TOP_DEALS, HOLIDAY_GURU))
                price = post.formatPrice(true);
            else
                price = post.getFormattedPrice();
            if (price != null && App.is(HOLIDAY_GURU))
            {
                // the first word is shown separately as the "deal for" label
                final int firstWhitespace = price.indexOf(' ');
                // For example, "from 99" sets the label to "from" and leaves "99". A price without
                // a space clears the label and stays whole.
                if (dealForView != null)
                    dealForView.setText(firstWhitespace < 0 ? null : price.substring(0, firstWhitespace));
                if (firstWhitespace >= 0)
                    price = price.substring(firstWhitespace + 1);
            }
            if (priceView != null)
            {
                priceView.setText(price);
                // Visibility is set again on every bind because rows are reused. MONSTER_DEALZ
                // hides a missing price. MEIN_BABY_123 also hides it on free_deals phones when
                // isPreferenceFiltered. A missing or near-zero price hides both price and label in
                // HOLIDAY_GURU and on MEIN_BABY_123 free_deals.
                priceView.setVisibility(App.is(MONSTER_DEALZ) && post.getPrice() == null ? View.GONE : View.VISIBLE);

                if (App.is(MEIN_BABY_123) && (post.getPrice() == null || getCacheKey().equals("free_deals") && isPreferenceFiltered()))
                {
                    priceView.setVisibility(View.GONE);
                }
                if ((post.getPrice() == null || DoubleUtils.isApproximatelyEqual(post.getPrice(), 0.0)) &&
                        (App.is(HOLIDAY_GURU) || (App.is(MEIN_BABY_123) && getCacheKey().equals("free_deals"))))
                {
                    if (dealForView != null)
                        dealForView.setVisibility(View.GONE);
                    priceView.setVisibility(View.GONE);
                }
            }

            if (priceComparisonView != null)
            {
                final String comparisonPrice = post.formatComparePrice(true);
                priceComparisonView.setText(comparisonPrice);

                // MONSTER_DEALZ and MEIN_BABY_123 hide the comparison when it is missing or zero,
                // or when isPreferenceFiltered. Every other case shows it.
                if (App.is(MONSTER_DEALZ, MEIN_BABY_123) &&
                        (post.getComparePrice() == null ||
                                post.getComparePrice() != null && post.getComparePrice() == 0))
                {
                    priceComparisonView.setVisibility(View.GONE);
                }
                else if (App.is(MONSTER_DEALZ, MEIN_BABY_123) && isPreferenceFiltered())
                {
                    priceComparisonView.setVisibility(View.GONE);
                }
                else
                {
                    priceComparisonView.setVisibility(View.VISIBLE);
                }
            }

            // Without a price, the price row collapses and MY_TOP_DEALS gives the title one more
            // line. When a later bind has a price, MY_TOP_DEALS resets the title to its fixed line
            // count.
            if (priceLayout != null)
            {
                if (post.getPrice() == null)
                {
                    priceLayout.setVisibility(View.GONE);
                    if (App.is(MY_TOP_DEALS))
                        titleView.setMaxLines(titleView.getMaxLines() + 1);
                }
                else
                {
                    priceLayout.setVisibility(View.VISIBLE);
                    if (App.is(MY_TOP_DEALS))
                        titleView.setLines(getTitleLines());
                }
            }

            // Thumbnail sizes, first match wins: grid magazine gets FIT, HOLIDAY_GURU grid LARGE,
            // other magazine MEDIUM, and list mode on screens whose longer side is at most 1280 px
            // SMALL; everything else gets MEDIUM. For example, a 720 by 1280 list row gets SMALL
            // and a 1080 by 1920 one MEDIUM.
            final DisplayMetrics metrics = AppInfo.getResources().getDisplayMetrics();
            final Images.Size imageSize;
            if (isGridMode() && post.isMagazine())
            {
                imageSize = Images.Size.FIT;
            }
            else if (App.is(HOLIDAY_GURU) && isGridMode())
            {
                imageSize = Images.Size.LARGE;
            }
            else if (App.isNot(HOLIDAY_GURU) && post.isMagazine())
            {
                imageSize = Images.Size.MEDIUM;
            }
            else if (!isGridMode() && Math.max(metrics.widthPixels, metrics.heightPixels) <= 1280)
            {
                imageSize = Images.Size.SMALL;
            }
            else
            {
                imageSize = Images.Size.MEDIUM;
            }
            post.showThumbnail(imageView, imageSize, progressView, getRecyclerView());

            if (categorySections)
            {
                final Category category = post.getPrimaryCategory();
                categoryTitleView.setText(PostHelper.getCategoryLabel(post, category));

                if (categoryIconView != null)
                {
                    // The typeface comes from the icon font file. A failure is logged and tried
                    // again on the next bind, since typefaceLoaded stays false.
                    if (!typefaceLoaded)
                    {
                        try
                        {
                            categoryIconView.setTypeface(Typeface.createFromFile(Meta.getIconFontPath()));
                            typefaceLoaded = true;
                        }
                        catch (final Exception e)
                        {
                            AppLogger.logWarningThrowable(e);
                        }
                    }

                    // The icon is the category icon's single code character. Without a category or
                    // a code, the view collapses.
                    if (category != null && category.getIcon() != null && category.getIcon().hasCode())
                    {
                        categoryIconView.setText(String.valueOf(category.getIcon().getChar()));
                        categoryIconView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        categoryIconView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Holder used for TYPE_ARTICLE; only the title line count differs from PostViewHolder.
     */
    private class ConsultationViewHolder extends PostViewHolder
    {
        /**
         * Two lines, or one on phones when isPreferenceFiltered. HOLIDAY_GURU keeps the inherited
         * rule.
         */
        @Override
        protected int getTitleLines()
        {
            //noinspection MagicNumber
            return App.is(HOLIDAY_GURU) ? super.getTitleLines() : adjustLines(2);
        }

        private ConsultationViewHolder(final View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Holder used for coupons: shop, title, condition text and a small thumbnail, plus a redeem
     * button.
     */
    private class DealViewHolder extends BaseViewHolder
    {
        private final TextView shopView;
        private final TextView titleView2;
        private final TextView miscView;
        private final ImageView imageView;
        private final View progressView;

        @Override
        protected int getTitleLines()
        {
            return 0;
        }

        @Override
        protected int getSubtitleLines()
        {
            return Preferences.isLargeFont() ? 1 : 2;
        }

        private DealViewHolder(final View itemView)
        {
            super(itemView);
            shopView = itemView.findViewById(R.id.tvShop);
            // This looks up the same tvTitle view as BaseViewHolder.titleView, so bindItem
            // replaces the base title with the raw title.
            titleView2 = itemView.findViewById(R.id.tvTitle);
            miscView = itemView.findViewById(R.id.tvMisc);
            imageView = itemView.findViewById(R.id.ivImage);
            progressView = itemView.findViewById(R.id.progress);
            final View redeemButton = itemView.findViewById(R.id.bRedeem);
            // The redeem button looks up the post at this holder's data position when clicked and
            // opens it.
            redeemButton.setOnClickListener(v -> PostHelper.openPostInApp(getItems().get(getDataPosition()), getToolbarActivity()));
            if (isGridMode())
                ToastUtils.enableToastOnLongClick(redeemButton);
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);
            shopView.setText(post.getShopCategory() != null ? post.getShopCategory().getTitle() : null);
            // The first "###" marker, with one optional space on each side, becomes a single
            // space, so "Shop ### 10 off" reads "Shop 10 off".
            titleView2.setText(AppUtils.htmlToSpanned(post.getTitle() != null && post.getTitle().contains("###") ?
                                             post.getTitle().replaceFirst(" ?### ?", " ") :
                                             post.getTitle()));
            String minimumText = post.getCouponMinimumOrder();
            // A minimum made only of digits is formatted as a euro amount inside a short or long
            // sentence. Any other non-empty text is shown as given.
            if (!TextUtils.isEmpty(minimumText) && TextUtils.isDigitsOnly(minimumText))
            {
                minimumText = AppInfo.getResources().getString(
                        isGridMode() ?
                        R.string.minimum_order_value_short :
                        R.string.minimum_order_value,
                        PriceFormat.MEDIUM.format(Double.parseDouble(minimumText), "€"));
            }
            final String expirationText = post.getExpirationText();
            // Conditions are joined line by line in this order: new-customers note, minimum order,
            // expiration. Empty parts are skipped without leaving blank lines.
            String miscText = post.isNewCustomersOnly() ?
                              AppInfo.getResources().getString(R.string.only_new_customers) :
                              "";
            if (!TextUtils.isEmpty(minimumText))
            {
                if (!TextUtils.isEmpty(miscText))
                    miscText += "\n";
                miscText += minimumText;
            }
            if (!TextUtils.isEmpty(expirationText))
            {
                if (!TextUtils.isEmpty(miscText))
                    miscText += "\n";
                miscText += expirationText;
            }
            miscView.setText(miscText);
            post.showThumbnail(imageView,
                               Images.Size.SMALL,
                               progressView, getRecyclerView());
        }
    }

    /**
     * Holder for rated deals outside MONSTER_DEALZ, MEIN_BABY_123 and MY_TOP_DEALS. It shows the
     * rating as text and as a bar of two weighted views whose weights add up to 100.
     */
    private class RatingViewHolder extends PostViewHolder
    {
        private final TextView ratingText;
        private final View ratingLayout;
        private final View ratingBounds;
        private final View ratingFiller;
        private final LinearLayout.LayoutParams boundsParams;
        private final LinearLayout.LayoutParams fillerParams;

        /**
         * The filler background is reset here because bindItem leaves it unchanged for ratings
         * above 100.
         */
        @Override
        public void onRecycled()
        {
            super.onRecycled();
            ratingText.setText("");
            ratingFiller.setBackgroundResource(0);
        }

        private RatingViewHolder(final View itemView)
        {
            super(itemView);
            ratingText = itemView.findViewById(R.id.tvRating);
            ratingLayout = itemView.findViewById(R.id.llRating);
            ratingBounds = itemView.findViewById(R.id.vRatingBounds);
            ratingFiller = itemView.findViewById(R.id.vRatingFiller);
            boundsParams = (LinearLayout.LayoutParams) ratingBounds.getLayoutParams();
            fillerParams = (LinearLayout.LayoutParams) ratingFiller.getLayoutParams();
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);
            final int rating = post.getRating() != null ? post.getRating() : 0;
            ratingText.setText(RatingHelper.formatRatingLabel(rating));
            ratingText.setTextColor(RatingHelper.ratingColor(rating));
            // A missing rating counts as 0, and the bar weight is clamped to 0..100 with the
            // filler taking the rest. Rating 70 gives 70 and 30; rating 150 gives 100 and 0.
            // Rating -5 gives 0 and 100 with a fully rounded filler, while the label still shows
            // the raw value.
            int ratingBoundsWeight = rating;
            if (rating <= 0)
            {
                ratingFiller.setBackgroundResource(R.drawable.rating_background_rounded);
                ratingBoundsWeight = 0;
            }
            else if (rating > 100)
            {
                ratingBoundsWeight = 100;
            }
            else
            {
                ratingFiller.setBackgroundResource(R.drawable.rating_background_rounded_right);
            }
            // The new weights only take effect after the layout pass requested below.
            boundsParams.weight = ratingBoundsWeight;
            fillerParams.weight = 100 - ratingBoundsWeight;
            ratingLayout.requestLayout();
        }
    }

    /**
     * Callback shared by both request paths. The base class handles paging state and errors;
     * handleResult only writes the page into ContentDao.
     */
    protected class PostPaginationCallback extends PaginationCallback<Post, PostList>
    {
        private PostPaginationCallback(final boolean isRefresh)
        {
            this(isRefresh, R.string.app_error_posts);
        }

        private PostPaginationCallback(final boolean isRefresh, final int errorRes)
        {
            super(PostsList.this, isRefresh, errorRes);
        }

        @Override
        protected void handleResult(final PostList newItems)
        {
            // On refresh the stored posts are removed first, so the new first page replaces the
            // list instead of extending it.
            if (isRefresh())
                ContentDao.removePosts(getCacheKey());
            ContentDao.storePosts(getCacheKey(), newItems);
        }
    }

    /**
     * Holder used for consultation posts: the info row plus a status text and icon that PostHelper
     * sets.
     */
    private class StatusViewHolder extends InfoViewHolder
    {
        private final TextView statusView;
        private final ImageView statusIcon;

        @Override
        protected int getTitleLines()
        {
            return 0;
        }

        private StatusViewHolder(final View itemView)
        {
            super(itemView);
            statusView = itemView.findViewById(R.id.tvStatus);
            statusIcon = itemView.findViewById(R.id.ivStatus);
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);
            PostHelper.bindConsultingStatus(post, statusView, statusIcon);
        }
    }

    /**
     * Text-only rating holder, created only for MONSTER_DEALZ, MEIN_BABY_123 and MY_TOP_DEALS.
     */
    private class SimpleRatingViewHolder extends PostViewHolder
    {
        private final TextView ratingText;

        private SimpleRatingViewHolder(View itemView)
        {
            super(itemView);
            ratingText = itemView.findViewById(R.id.tvRating);
        }

        @Override
        public void bindItem(final int position, final Post post)
        {
            super.bindItem(position, post);
            if (ratingText != null)
            {
                // Missing or negative ratings show 0. MY_TOP_DEALS shows the bare number; the
                // other apps use the prefixed string.
                int rating = post.getRating() != null && post.getRating() > 0 ? post.getRating() : 0;
                if (App.is(MY_TOP_DEALS))
                    ratingText.setText(String.valueOf(rating));
                else
                    ratingText.setText(AppInfo.getResources().getString(
                        R.string.deals_list_rating_with_prefix,
                        rating));
                if (App.is(MONSTER_DEALZ, MEIN_BABY_123, MY_TOP_DEALS))
                    ratingText.setVisibility(View.VISIBLE);
                else
                    ratingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws bold header text, the relative date, above each item that starts a section. Apps
     * without section bands use it.
     */
    private class HeaderDecoration extends RecyclerView.ItemDecoration
    {
        private final float headerMargin;
        private final Paint headerPaint;
        private final float headerTextSize;

        @Override
        public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state)
        {
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                final View view = parent.getChildAt(i);
                // Adapter positions are converted to data positions, and rows outside the data
                // list are skipped.
                final int position = toDataPosition(parent.getChildAdapterPosition(view));
                if (-1 < position && position < getItems().size())
                {
                    // offset is the top edge of the item's margin box plus any running
                    // translation, so headers move with item animations. The baseline sits half
                    // the spacing above it, plus half the text size. For example, spacing 60, text
                    // size 28 and item top 500 give a baseline at 500 - 30 + 14 = 484.
                    float offset = view.getTop() - ((ViewGroup.MarginLayoutParams)
                            view.getLayoutParams()).topMargin + view.getTranslationY();
                    if (isSectionHeader(position))
                    {
                        offset -= getSpacingForPosition(position) / 2.f;
                        canvas.drawText(getPostTitle(position), headerMargin,
                                        offset + (headerTextSize / 2.f), headerPaint);
                    }
                }
            }
        }

        /**
         * Sizes are dp values scaled by the display density: 14dp text and a 16dp left margin.
         */
        private HeaderDecoration()
        {
            headerTextSize = getActivity().getResources().getDisplayMetrics().density * 14;
            headerMargin = getActivity().getResources().getDisplayMetrics().density * 16;
            headerPaint = new Paint();
            headerPaint.setColor(AppInfo.getColor(R.color.sectionHeaderTitle));
            headerPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            headerPaint.setTextSize(headerTextSize);
            headerPaint.setAntiAlias(true);
        }
    }

    /**
     * Draws a filled band with the section title above each section's first item and, in list
     * mode, a divider under each item. It also reserves extra offsets for HOLIDAY_GURU.
     */
    private class SectionDecoration extends RecyclerView.ItemDecoration
    {
        private final float titleSize;
        private final float titleMargin;
        private final float headerOffset;
        private final float dividerMargin;
        private final float dividerHeight;
        private final Paint titlePaint;
        private final Paint sectionBackgroundPaint;
        private final Paint dividerPaint;
        /**
         * Dividers and item offsets apply only in HOLIDAY_GURU, MONSTER_DEALZ and MEIN_BABY_123.
         */
        private final boolean hasDividers;

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
        {
            // Every adjustment here adds or removes headerOffset, which is 0 outside HOLIDAY_GURU,
            // so only that app's rows actually move.
            if (hasDividers)
            {
                int position = parent.getChildAdapterPosition(view);
                int dataPosition = toDataPosition(position);

                // HOLIDAY_GURU treats every row as a data row here. In list mode each row gets
                // headerOffset of extra bottom space for the divider drawn there. The row at the
                // header count gets extra top space when it begins a section, in grid mode or at
                // position 0.
                if (position >= getHeaderCount() || flushPendingLoad())
                {
                    if (!isGridMode())
                        outRect.bottom += headerOffset;
                    if (flushPendingLoad() && (isGridMode() || position == 0) &&
                            position == getHeaderCount() && isSectionHeader(dataPosition))
                        outRect.top += headerOffset;
                }
                else if (isGridMode() || flushPendingLoad() || position != 0)
                {
                    if (isGridMode() && dataPosition == 0 && isSectionHeader(dataPosition))
                        outRect.top += headerOffset;
                }
                else
                {
                    outRect.top -= headerOffset;
                }
            }
        }

        private SectionDecoration()
        {
            titleSize = getActivity().getResources().getDisplayMetrics().density * 15;
            titleMargin = getActivity().getResources().getDisplayMetrics().density * 16;
            // headerOffset is 12dp for HOLIDAY_GURU and 0 elsewhere; the other sizes are
            // density-scaled dp values.
            headerOffset = getActivity().getResources().getDisplayMetrics().density *
                    (App.is(HOLIDAY_GURU) ? 12 : 0);
            dividerMargin = getActivity().getResources().getDisplayMetrics().density * 12;
            dividerHeight = getActivity().getResources().getDisplayMetrics().density * 1;
            titlePaint = new Paint();
            sectionBackgroundPaint = new Paint();
            dividerPaint = new Paint();
            hasDividers = App.is(HOLIDAY_GURU, MONSTER_DEALZ, MEIN_BABY_123);

            dividerPaint.setColor(AppInfo.getColor(R.color.light_gray));
            sectionBackgroundPaint.setColor(AppInfo.getColor(R.color.sectionBackgroundColor));
            titlePaint.setColor(AppInfo.getColor(R.color.sectionTextColor));
            if (App.is(HOLIDAY_GURU))
            {
                titlePaint.setTypeface(TypefaceHelper.loadTypeface("Asap-Italic.ttf", getActivity()));
            }
            else if (App.is(CHINA_GADGETS, MONSTER_DEALZ, MEIN_BABY_123))
            {
                titlePaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }
            titlePaint.setTextSize(titleSize);
            titlePaint.setAntiAlias(true);
        }

        @Override
        public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state)
        {
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                final View view = parent.getChildAt(i);
                int adapterPosition = parent.getChildAdapterPosition(view);
                final int position = toDataPosition(adapterPosition);
                if (-1 < position && position < getItems().size())
                {
                    final float offset = view.getTop() - ((ViewGroup.MarginLayoutParams)
                            view.getLayoutParams()).topMargin + view.getTranslationY();
                    if (isSectionHeader(position))
                    {
                        // The band fills the spacing above the item, and in list mode it is moved
                        // down and shortened by headerOffset. At density 2 in a HOLIDAY_GURU list,
                        // spacing 72, offset 24 and an item top of 400 give a band from 352 to 400
                        // and a title baseline at 352 + 24 + 10 = 386.
                        final float height = getSpacingForPosition(position);
                        float headerTop = offset - height;
                        if (!isGridMode())
                            headerTop += headerOffset;
                        canvas.drawRect(0, headerTop, canvas.getWidth(),
                                        headerTop + height - headerOffset, sectionBackgroundPaint);
                        // Three apps upper-case the title using German locale rules.
                        canvas.drawText((App.is(CHINA_GADGETS, MONSTER_DEALZ, MEIN_BABY_123)) ?
                                        getPostTitle(position).toUpperCase(Locale.GERMANY) :
                                        getPostTitle(position),
                                        titleMargin, headerTop + ((height - headerOffset) / 2.f) + (titleSize / 3.f),
                                        titlePaint);
                    }
                    // The divider is a dividerHeight line ending headerOffset below the item's
                    // bottom, inset by dividerMargin on both sides. A 200 px item at top 400, with
                    // the values above, gets a line from 622 to 624.
                    if (!isGridMode() && hasDividers)
                    {
                        canvas.drawRect(dividerMargin,
                                        offset + view.getHeight() + headerOffset - dividerHeight,
                                        canvas.getWidth() - dividerMargin,
                                        offset + view.getHeight() + headerOffset,
                                        dividerPaint);
                    }
                }
            }
        }
    }
}
