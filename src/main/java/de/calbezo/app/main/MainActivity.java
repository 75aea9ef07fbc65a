/*
 * Hosts the app's main master-detail screen, with a floating action button, an optional bottom
 * navigation bar, a search view and, on tablets, sliding detail views. It routes incoming intents,
 * push items and AppEvents to drawer items, screens and pages. Work that arrives before the
 * activity is in the foreground is parked in fields (pendingScreen, pendingPostId, or the intent
 * itself through setIntent) and replayed in onResume. Queued SHOW_PAGE, SHOW_SCREEN and
 * ICON_FONT_LOADED events are delivered after back-stack changes, screen opens and fragment shows.
 * onCreate fills startScreen, pendingScreen and pendingPostId before super.onCreate runs.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.appbar.AppBarLayout;

import app.resources.R;

import de.calbezo.app.base.BottomTab;
import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.PortraitProfileActivity;
import de.calbezo.app.community.SlidingDetailViewsContainer;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.ShopDetailActivity;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.base.IDrawerItem;
import de.calbezo.core.ui.base.MasterDetailActivity;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.base.ViewBinder;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.CustomTabsHelper;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.MenuIconTinter;
import de.calbezo.core.ui.util.ViewSlideAnimator;
import de.calbezo.core.ui.view.ActionButton;

import io.reactivex.disposables.CompositeDisposable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ActionButton through setTitleResource and setOnClickListener, which both act on the
 * bound action button view. As the SearchView listener, it handles submitted queries only and
 * leaves text changes to the view.
 */
public class MainActivity extends MasterDetailActivity
        implements SearchView.OnQueryTextListener, ActionButton {

    private SearchView searchView;
    private ImageView actionButton;
    private AHBottomNavigation bottomNavigation;
    private SlidingDetailViewsContainer slidingDetailViews;

    /**
     * Last query text kept across focus changes of the search view; it is written back into the
     * view each time the view gains focus.
     */
    private String searchQuery;
    /**
     * Set true in onContentReady and false in onFinishedLoading; while true, losing search focus
     * does not overwrite searchQuery.
     */
    private boolean ignoreQueryChanges;
    /**
     * Screen taken from the launch intent; getDefaultDrawerItem maps it to a DrawerItem of the
     * same name.
     */
    private Screen startScreen;
    /**
     * Screen picked by index from the int "item" extra; it is dispatched as a SHOW_PAGE event on
     * the next onResume and then reset to null.
     */
    private Screen pendingScreen;
    /**
     * -1 and 0 leave onResume with nothing to open; a positive id is opened there through
     * openPushItem and then reset to -1.
     */
    private long pendingPostId = -1;
    /**
     * Collects the Rx subscriptions started here so onDestroy can dispose of them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * True while a slide animation of the action button runs, so updateActionButton starts no
     * second one; the animator's completion callback clears it.
     */
    private boolean actionButtonAnimating;

    /**
     * The displayed BottomTab values in the order they were added to the bar, so a position in the
     * bar is an index into this list.
     */
    private List<BottomTab> bottomTabs;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isShakeEnabled() {
        return App.is(App.CHINA_GADGETS);
    }

    @Override
    public void onContentReady() {
        // The catch covers searchView still being null, which it is until onCreateOptionsMenu has
        // run; the query then falls back to "".
        try {
            ignoreQueryChanges = true;
            searchQuery = searchView.getQuery().toString();
        } catch (NullPointerException e) {
            AppLogger.logErrorThrowable(e);
            searchQuery = "";
        }
    }

    @Override
    public void onFinishedLoading() {
        ignoreQueryChanges = false;
    }

    @Override
    protected void onShakeDetected() {
        PostHelper.loadPostById(-1, this);
    }

    @Override
    protected void onPreCreate() {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    protected void initScreens() {
        // The base screens are set up first; sliding detail views exist only on tablets, so every
        // later use checks slidingDetailViews for null.
        super.initScreens();
        if (isTablet()) {
            slidingDetailViews = new SlidingDetailViewsContainer(this);
        }
        new ViewBinder<ImageView>(this) {
            @Override
            public int getViewId() {
                return R.id.actionButton;
            }

            @Override
            public void bindView(ImageView view) {
                actionButton = view;
                actionButton.setOnClickListener(
                        v -> {
                            // With App.HOLIDAY_GURU the button opens OnboardingActivity instead of
                            // a submit form.
                            if (App.is(App.HOLIDAY_GURU)) {
                                Action.OPEN_GURU.track();
                                startActivity(new Intent(MainActivity.this, OnboardingActivity.class));
                            } else {
                                final Screen screen =
                                        getCurrentDrawerItem() == DrawerItem.COMMUNITY
                                                ? Screen.SUBMIT_CONSULTATION
                                                : Screen.SUBMIT_DEAL;
                                // The animation origin is the button center, moved up by the
                                // action bar size and shifted by the toolbar offset. For example,
                                // left 900, width 112, top 1500, height 112, bar 168 and offset 0
                                // give (956, 1388). Added on top, as SHOW_SCREEN adds submit
                                // screens, so the form's back after sending returns here.
                                showScreenAt(
                                        screen.create(),
                                        new Point(
                                                actionButton.getLeft() + actionButton.getWidth() / 2,
                                                actionButton.getTop()
                                                        + actionButton.getHeight() / 2
                                                        - ToolbarActivity.getActionBarSize()
                                                        + getToolbarOffset()), true);
                            }
                        });
                ToastUtils.enableToastOnLongClick(actionButton);
            }
        };

        new ViewBinder<View>(this) {
            @Override
            public int getViewId() {
                return R.id.bottomNavigation;
            }

            @Override
            public void bindView(View view) {
                // bottomNavigation is assigned only when USE_BOTTOM_BAR is true; otherwise the
                // view is hidden and the field stays null, which the rest of the class treats as
                // having no bottom bar.
                if (getResources().getBoolean(R.bool.USE_BOTTOM_BAR)) {
                    bottomNavigation = findViewById(R.id.bottomNavigation);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        };

        // With a bottom bar, tabs are built from the displayed BottomTab values and the action
        // button is lifted once the bar has a height; without one, the button is lifted by the
        // system navigation bar height instead.
        if (bottomNavigation != null) {
            bottomTabs = new ArrayList<>();
            for (final BottomTab tab : BottomTab.values()) {
                if (tab.isDisplayed()) {
                    bottomTabs.add(tab);
                    // Items are added in the same order as bottomTabs, which keeps the listener's
                    // position and bottomTabs.get(position) in step.
                    bottomNavigation.addItem(new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(
                            tab.getTitleId(), tab.getIconId(), tab.getColorId()));
                }
            }
            bottomNavigation.setBehaviorTranslationEnabled(true);
            bottomNavigation.setForceTitlesDisplay(true);
            // Colored mode is turned on only when App.is(App.DEAL_DOCTOR) holds.
            bottomNavigation.setColored(App.is(App.DEAL_DOCTOR));
            bottomNavigation.setNotificationBackgroundColorResource(
                    R.color.info_bubble);
            bottomNavigation.setOnTabSelectedListener(
                    new AHBottomNavigation.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(int groupPosition, boolean b) {
                            // The second argument is true when the tapped tab was already
                            // selected. Reselecting while the screen itself is the current
                            // fragment shows the tab's initial page, if it has one, and scrolls to
                            // the top. Any other tap opens the tab's drawer item from the tab
                            // center at the bar's top edge; a tab with left 200 and width 180 on a
                            // bar whose top is 1700 gives (290, 1700).
                            final BottomTab tab = bottomTabs.get(groupPosition);
                            if (b && getCurrentScreen() == getCurrentFragment()) {
                                if (tab.getInitialPage() != null) {
                                    getCurrentFragment().dispatchEventWithIntent(AppEvent.SHOW_PAGE, tab.getInitialPage().toIntent());
                                }
                                getCurrentFragment().scrollToTop();
                            } else {
                                View view = bottomNavigation.getViewAtPosition(groupPosition);
                                showDrawerItem(
                                        tab.getDrawerItem(),
                                        new Point(
                                                view.getLeft() + view.getWidth() / 2,
                                                bottomNavigation.getTop()));
                            }
                        }

                        @Override
                        public boolean shouldSelectTab(int position, boolean b) {
                            // A logged-out tap on the account tab opens the ACCOUNT drawer item
                            // from the window center and returns false, so the bar keeps its
                            // current selection.
                            if (bottomTabs.get(position) == BottomTab.ACCOUNT && !AccountManager.isLoggedIn()) {
                                showDrawerItem(DrawerItem.ACCOUNT, getWindowCenter());
                                return false;
                            }
                            return true;
                        }
                    });
            // Colors from the app's primary, accent and title resources are used only when
            // App.is(App.MY_TOP_DEALS) holds.
            if (App.is(App.MY_TOP_DEALS)) {
                bottomNavigation.setDefaultBackgroundColor(AppInfo.getColor(R.color.primary));
                bottomNavigation.setAccentColor(AppInfo.getColor(R.color.accent));
                bottomNavigation.setInactiveColor(AppInfo.getColor(R.color.title));
            }
            // shouldHandleLayout skips layout passes in which the bar still has no height, so the
            // margin is not raised by 0.
            new OneShotLayoutListener(bottomNavigation) {
                @Override
                protected boolean shouldHandleLayout() {
                    return bottomNavigation.getHeight() > 0;
                }

                @Override
                protected void runOnLayout() {
                    // move the action button above the bottom bar
                    final ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) actionButton.getLayoutParams();
                    // The bar height is added to the existing margin, so a margin of 48 and a bar
                    // of 168 give 216.
                    params.bottomMargin += bottomNavigation.getHeight();
                    getContainerView().requestLayout();
                }
            };
        } else if (actionButton != null) {
            final ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) actionButton.getLayoutParams();
            // Without a bottom bar, the button is raised by the system navigation bar height and
            // then laid out again.
            params.bottomMargin += AppInfo.getNavigationBarHeight(this);
            getContainerView().requestLayout();
        }
        // Applies the orientation-dependent margins and sliding view visibility once the screens
        // are bound.
        scheduleLayoutUpdate();
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Skipped while ScreenNavigator reports popping.
        if (ScreenNavigator.isNotPopping()) {
            // Queued page and screen events are handed to the new top screen, and the action
            // button is refreshed for it.
            deliverPendingEvents();
            updateActionButton(getCurrentScreen());
        }
    }

    @Override
    protected void updateDetailVisibility() {
        super.updateDetailVisibility();
        updateSlidingViewsVisibility();
    }

    @Override
    public void onBackPressed() {
        // Back first tries to collapse open comments in the sliding views; default back handling
        // runs only when there are no sliding views or nothing was collapsed.
        if (slidingDetailViews == null || !slidingDetailViews.collapseComments()) {
            super.onBackPressed();
        }
    }

    /**
     * Reports a "push_opened" event to the server only for a registered device; the subscription
     * goes into disposables so that onDestroy ends it.
     */
    private void trackPushOpened(String pushId) {
        // track the opening on the server too
        if (FilterManager.isDeviceRegistered()) {
            disposables.add(Repository.getInstance(getApplicationContext())
                    .registerPush(FilterManager.getDeviceId(), "push_opened", pushId)
                    .subscribe());
        }

        // The label combines pendingPostId with the "text" extra of getIntent(), which is the
        // activity's current intent and not necessarily the one being handled.
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("text"))) {
            Action.PUSH_CLICKED.track(Post.formatLabel(pendingPostId, getIntent().getExtras().getString("text")));
        }
    }

    /**
     * When the activity is not in the foreground, the id is stored for onResume. A nonzero id is
     * removed from the new posts; a cached post is stored as a one-post "global_posts" list and
     * opened in PostDetailActivity, while an uncached one is loaded by id. An id of 0 opens the
     * feed when it is enabled and the push results otherwise.
     */
    private void openPushItem(long pushId) {
        if (!isInForeground()) {
            // postpone if not ready yet
            pendingPostId = pushId;
        } else if (pushId != 0) {
            ContentDao.removeNewPost(pushId);
            final Post post = ContentDao.getPost(pushId);
            if (post != null) {
                ContentDao.storePosts("global_posts", new PostList(post));
                startActivity(
                        createIntent(PostDetailActivity.class)
                                .putExtra("item", pushId)
                                .putExtra("text", "global_posts"));
            } else {
                PostHelper.loadPostById(pushId, this);
            }
        } else {
            if (App.isFeedEnabled()) {
                selectMenuItemFor(DrawerItem.FEED, null);
            } else {
                selectMenuItemFor(DrawerItem.PUSH_RESULTS, null);
            }
        }
    }

    private void handlePushIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // A missing "item" extra reads as 0, which leads to the feed or push results list in
            // openPushItem.
            final long pushId = intent.getExtras().getLong("item", 0L);
            intent.getExtras().remove("item");
            if (pushId > 0) {
                // A positive id is tracked together with the "push_id" extra, defaulting to "";
                // any other id is tracked as a plain PUSH_CLICKED.
                trackPushOpened(intent.getExtras().getString("push_id", ""));
            } else {
                Action.PUSH_CLICKED.track();
            }
            openPushItem(pushId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Comments are expanded again after a configuration change, and the layout update is
        // rescheduled because the margins depend on orientation.
        if (slidingDetailViews != null) {
            slidingDetailViews.expandComments();
        }
        scheduleLayoutUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears AppEvent's queue before this instance runs, so deliverPendingEvents replays
        // nothing queued earlier.
        AppEvent.clearPendingEvents();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // start screen, mapped to a drawer item in getDefaultDrawerItem()
            startScreen = (Screen) ScreenFragment.takeScreenExtra(getIntent());

            // The same "item" key carries a long post id for pushes. Bundle lookups of the wrong
            // type return the default, so a long id reads as -1 here and an int screen index reads
            // as 0 below. An index at or beyond Screen.values().length throws.
            final int item = getIntent().getIntExtra("item", -1);
            if (item < 0) {
                pendingScreen = null;
            } else {
                // used in onResume() to open a specific pending Screen
                pendingScreen = Screen.values()[item];
                getIntent().removeExtra("item");
            }
        }

        // used in onResume() to open a push screen or a specific deal
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A positive id is tracked and its extra is removed so that a later read of this
            // intent does not open it again.
            pendingPostId = getIntent().getExtras().getLong("item", 0);
            if (pendingPostId > 0) {
                trackPushOpened(getIntent().getExtras().getString("push_id", ""));
                getIntent().removeExtra("item");

                // Only when App.is(App.MY_TOP_DEALS) holds: Api is stopped, the cached "deals"
                // posts are taken out, and the first one's creation time in milliseconds is
                // recorded in lastPostUpdates under "deals".
                if (App.is(App.MY_TOP_DEALS)) {
                    Api.stop();
                    List<Post> receivedPosts = ContentDao.getPosts("deals");
                    ContentDao.removePosts("deals");
                    if (!receivedPosts.isEmpty()) {
                        ContentDao.getStore().lastPostUpdates.put(
                                "deals", receivedPosts.get(0).getCreatedAt().getTime());
                    }
                }
            }
        }

        super.onCreate(savedInstanceState);

        showStartHelp();

        // Onboarding starts for the listed app flavors until key_app_onboarding_done is set. On a
        // tablet in landscape, the orientation is first locked to the current landscape direction,
        // reversed when the display rotation is 270; onWindowFocusChanged clears the lock later.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.HOLIDAY_GURU, App.MONSTER_DEALZ, App.CHINA_GADGETS, App.MEIN_BABY_123)
                && !Preferences.getBoolean(R.string.key_app_onboarding_done, false)) {
            if (isTablet() && isLandscape()) {
                final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                setRequestedOrientation((windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270)
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            startActivity(createIntent(OnboardingActivity.class));
        } else if (!Preferences.getBoolean(R.string.key_app_category_help_shown, false)
                && (Preferences.getLong(R.string.key_deals_category, 0) > 0
                || Preferences.getLong(R.string.key_user_deals_category, 0) > 0)
        ) {
            // The flag is stored before the dialog is shown, so the category help appears once,
            // and only when a deals or user deals category preference is positive.
            Preferences.putBoolean(R.string.key_app_category_help_shown, true);
            final androidx.appcompat.app.AlertDialog.Builder builder =
                    DialogHelper.newBuilder(this, R.string.help_title, R.string.help_category_selected);
            builder.setPositiveButton(android.R.string.ok, null);
            DialogHelper.showBuilder(builder);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuIconTinter.setMenuItemIconColor(searchItem, R.color.primaryForeground);
        // searchView exists only from this point on; onContentReady and onQueryTextSubmit rely on
        // it.
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setLayoutParams(new androidx.appcompat.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            searchView.setQueryHint(getString(R.string.search));
            searchView.setOnQueryTextListener(this);
            // Gaining focus dispatches SEARCH_OPEN and restores the stored query without
            // submitting it; losing focus saves the typed text unless ignoreQueryChanges is set.
            searchView.setOnQueryTextFocusChangeListener(
                    (view, queryTextFocused) -> {
                        if (queryTextFocused) {
                            getCurrentScreen().dispatchEvent(AppEvent.SEARCH_OPEN);
                            searchView.setQuery(searchQuery, false);
                        } else if (!ignoreQueryChanges) {
                            searchQuery = searchView.getQuery().toString();
                        }
                    });
            searchView.clearFocus();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Pending Rx work is disposed of before the base class tears the activity down.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Incoming actions are handled before push extras; the activity's intent is replaced only
        // when handleIncomingIntent calls setIntent while in the background.
        handleIncomingIntent(intent);
        handlePushIntent(intent);
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int offset) {
        super.onOffsetChanged(appBarLayout, offset);
        if (bottomNavigation != null) {
            // An offset above -3 means the toolbar is almost fully shown: -2 restores the bottom
            // bar and -10 hides it.
            if (getToolbarOffset() > -3) {
                bottomNavigation.restoreBottomNavigation();
            } else {
                bottomNavigation.hideBottomNavigation();
            }
        }
        updateActionButton(getCurrentScreen());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        updateActionButton(getCurrentScreen());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume stores the current time as the rating start. Later resumes show the
        // rating dialog while the app is unrated, the network is connected, and the difference in
        // DateFormatter.localDays reaches the stored maximum, whose default comes from
        // max_days_without_rating_initial. For example, a start at day 100, today at day 107 and a
        // maximum of 7 give 7, so the dialog shows.
        final long ratingCreationTimestamp = Preferences.getLong(R.string.key_app_rate_start_time);
        if (ratingCreationTimestamp == 0) {
            Preferences.putLong(R.string.key_app_rate_start_time, System.currentTimeMillis());
        } else if (Preferences.getBoolean(R.string.key_app_is_rated, false) == false
                && AppUtils.isNetworkConnected(this)
                && (DateFormatter.localDays(new Date()) - DateFormatter.localDays(new Date(ratingCreationTimestamp))) >= Preferences.getInt(
                R.string.key_app_max_days_without_rating, getResources().getInteger(R.integer.max_days_without_rating_initial))) {
            showDialogScreen(DialogScreen.RATING);
        }

        deliverPendingEvents();

        // the start screen is only used once
        startScreen = null;
        // open a pending screen from intent

        if (pendingScreen != null) {
            // A pending screen takes this resume; the intent's action is then handled on a later
            // resume, since handleIncomingIntent clears it only once handled.
            getCurrentFragment().dispatchEventWithIntent(AppEvent.SHOW_PAGE, pendingScreen.toIntent());
            pendingScreen = null;
        } else {
            handleIncomingIntent(getIntent());
        }

        // open a pending push item
        if (pendingPostId > 0) {
            // Reset to -1 afterwards so that a later resume does not open the same post again.
            openPushItem(pendingPostId);
            pendingPostId = -1;
        }

        updateBottomNavBadge();

        // Deferred app link data is fetched with the Facebook application id. In the callback the
        // first matching substring wins, so "userdeals" or "user-deals" is checked before the
        // free, bonus, consulting, shop and magazine cases.
        final String appLinkUrl = com.facebook.FacebookSdk.getApplicationId();
        if (appLinkUrl != null) {
            try {
                com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(
                        this,
                        appLinkUrl,
                        new com.facebook.applinks.AppLinkData.CompletionHandler() {
                            @Override
                            public void onDeferredAppLinkDataFetched(com.facebook.applinks.AppLinkData appLinkData) {
                                if (appLinkData != null) {
                                    if (containsText(appLinkData, "userdeals")
                                            || containsText(appLinkData, "user-deals")) {
                                        showDrawerItem(DrawerItem.DEALS, getWindowCenter());
                                        getCurrentFragment().dispatchEventWithIntent(
                                                AppEvent.SHOW_PAGE,
                                                Screen.PAGE_DEALS.toIntent());
                                    } else if (containsText(appLinkData, "kostenloses")) {
                                        showDrawerItem(DrawerItem.DEALS, getWindowCenter());
                                        getCurrentFragment().dispatchEventWithIntent(
                                                AppEvent.SHOW_PAGE,
                                                Screen.PAGE_FREE_DEALS.toIntent());
                                    } else if (containsText(appLinkData, "bonusdeals")
                                            || containsText(appLinkData, "bonus-deals")) {
                                        showDrawerItem(DrawerItem.BONUS_DEALS, getWindowCenter());
                                    } else if (containsText(appLinkData, "beratung")) {
                                        showDrawerItem(DrawerItem.CONSULTING, getWindowCenter());
                                    } else if (containsText(appLinkData, "gutscheine")) {
                                        showDrawerItem(DrawerItem.SHOPS, getWindowCenter());
                                    } else if (containsText(appLinkData, "magazin")) {
                                        showDrawerItem(DrawerItem.MAGAZINE, getWindowCenter());
                                    }
                                }
                            }

                            // Matches when either the ref or the target URI text contains the
                            // fragment; a null ref or URI counts as no match.
                            private boolean containsText(com.facebook.applinks.AppLinkData data, String text) {
                                return (data.getRef() != null && data.getRef().contains(text))
                                        || (data.getTargetUri() != null
                                        && data.getTargetUri().toString().contains(text));
                            }
                        });
            } catch (Exception e) {
                // Any failure of the fetch call is logged and the rest of onResume is unaffected.
                AppLogger.logErrorThrowable(e);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isTablet()) {
            // The custom tabs service is bound only on tablets, and onStop unbinds it under the
            // same check before the base class stops.
            CustomTabsHelper.bindCustomTabsService(this);
        }
    }

    @Override
    protected void onStop() {
        if (isTablet()) {
            CustomTabsHelper.unbindCustomTabsService(this);
        }
        super.onStop();
    }

    private void showStartHelp() {
        // Offline starts return early and are not counted.
        if (!AppUtils.isNetworkConnected(this)) {
            return;
        }
        int messageId = 0;
        // The stored count plus one is this start's number: a stored 2 gives case 3, which shows
        // the swipe help and stores 3. The fourth start shows the shake help only when
        // App.is(App.CHINA_GADGETS) holds.
        switch (Preferences.getInt(R.string.key_app_start_count) + 1) {
            case 3:
                messageId = R.string.help_swipe;
                break;
            case 4:
                if (App.is(App.CHINA_GADGETS)) {
                    messageId = R.string.help_shake;
                }
                break;
            default:
                break;
        }
        if (messageId > 0) {
            final androidx.appcompat.app.AlertDialog.Builder builder =
                    DialogHelper.newBuilder(MainActivity.this, R.string.help_title, messageId);
            builder.setPositiveButton(android.R.string.ok, null);
            DialogHelper.showBuilder(builder);
        }
        Preferences.putInt(R.string.key_app_start_count, Preferences.getInt(R.string.key_app_start_count) + 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On a tablet, regaining focus clears any orientation lock, such as the one set in
        // onCreate before onboarding.
        if (hasFocus && isTablet()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    public int getBottomOffset() {
        int bottomOffset = super.getBottomOffset();
        if (bottomNavigation != null && bottomNavigation.getVisibility() == View.VISIBLE) {
            // A visible bottom bar adds the bottom_navigation_height dimension in pixels to the
            // base offset.
            bottomOffset += AppInfo.getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height);
        }
        return bottomOffset;
    }

    /**
     * Checks run in order and the first match wins: a bonus id from the URL, then "/bonus-deals"
     * anywhere, then path patterns. String.matches needs the whole URL to match, so
     * ".../kostenloses/" matches but ".../kostenloses?a=1" does not and falls through to loading a
     * post by URL.
     */
    private void handleUrl(final String url) {
        long bonusId = Post.extractBonusId(url);
        if (bonusId > 0) {
            startActivity(
                    createIntent(PostDetailActivity.class)
                            .putExtra("item", bonusId)
                            .putExtra("text", "bonus_deals"));
        } else if (url.contains("/bonus-deals")) {
            showDrawerItem(DrawerItem.BONUS_DEALS, null);
        } else if (url.matches(".*?/(schnaeppchen-uebersicht)/?")) {
            showDrawerItem(DrawerItem.DEALS, null);
            getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_PAGE,
                            (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS)
                                            ? Screen.PAGE_CATEGORIZED_DEALS
                                            : Screen.PAGE_DEALS)
                                    .toIntent());
        } else if (url.matches(".*?/(user-deals)/?(deals)?/?")
                || url.matches(".*?/(einsendung)/?")) {
            if (App.is(App.MY_TOP_DEALS)) {
                showDrawerItem(DrawerItem.USER_DEALS, null);
            } else {
                showDrawerItem(DrawerItem.DEALS, null);
                getCurrentFragment().dispatchEventWithIntent(
                        AppEvent.SHOW_PAGE,
                        Screen.PAGE_USER_DEALS.toIntent());
            }
        } else if (url.matches(".*?/(kostenloses)/?")) {
            showDrawerItem(DrawerItem.DEALS, null);
            getCurrentFragment().dispatchEventWithIntent(
                    AppEvent.SHOW_PAGE, Screen.PAGE_FREE_DEALS.toIntent());
        } else if (url.matches(".*?/(magazin)/?")) {
            showDrawerItem(DrawerItem.MAGAZINE, null);
            getCurrentFragment().dispatchEventWithIntent(
                    AppEvent.SHOW_PAGE, Screen.PAGE_MAGAZINE.toIntent());
        } else if (url.matches(".*?/(beratung)/?")) {
            showDrawerItem(DrawerItem.CONSULTING, null);
        } else if (url.matches(".*?/(schnaeppchen-newsletter)/?")) {
            PostHelper.clearPreferredAndOpen(url, this);
        } else {
            PostHelper.loadPostByUrl(url, this);
        }
    }

    private void handleViewIntent(Intent intent) {
        // An intent without data is ignored; otherwise the URL is tracked before it is routed.
        if (intent.getData() == null) {
            return;
        }

        final String url = intent.getData().toString();
        final String scheme = getString(R.string.app_scheme);
        Action.OPEN_URL.track(url);

        // App-scheme URIs are routed by host. URLs starting with app_goto_url are first fetched on
        // the IO scheduler and the resulting string is routed on the main thread, with a failure
        // opening the original URL. All other URLs are routed directly.
        if (url.startsWith(scheme)) {
            handleAppUri(url);
        } else if (url.startsWith(getString(R.string.app_goto_url))) {
            final io.reactivex.Single<String> urlContent = Repository.getInstance(getApplicationContext())
                    .fetchUrlContent(url)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            final io.reactivex.observers.DisposableSingleObserver<String> observer = new io.reactivex.observers.DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String url) {
                    handleUrl(url);
                }

                @Override
                public void onError(Throwable t) {
                    AppLogger.logErrorThrowable(t);
                    PostHelper.clearPreferredAndOpen(url, MainActivity.this);
                }
            };
            urlContent.subscribe(observer);
            // DisposableSingleObserver is itself a Disposable, so adding it lets onDestroy cancel
            // a fetch that is still running.
            disposables.add((io.reactivex.disposables.Disposable) observer);
        } else {
            handleUrl(url);
        }
    }

    private void handleAppUri(String url) {
        try {
            final URI uri = new URI(url);
            // A URI without a host switches on "", which matches no case, as do unknown hosts, so
            // nothing opens; unparseable URIs are only logged.
            switch (uri.getHost() != null ? uri.getHost() : "") {
                case "beratung":
                    showDrawerItem(DrawerItem.CONSULTING, null);
                    break;
                case "myfeed":
                    showDrawerItem(DrawerItem.FEED, null);
                    getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_PAGE, Screen.PAGE_FEED.toIntent());
                    break;
                case "deals":
                    showDrawerItem(DrawerItem.DEALS, null);
                    getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_PAGE, Screen.PAGE_DEALS.toIntent());
                    break;
                case "kostenloses":
                    showDrawerItem(DrawerItem.DEALS, null);
                    getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_PAGE, Screen.PAGE_FREE_DEALS.toIntent());
                    break;
                case "topdeals":
                    showDrawerItem(DrawerItem.TOP_DEALS, null);
                    getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_PAGE, Screen.PAGE_TOP_DEALS.toIntent());
                    break;
                case "userdeals":
                    showDrawerItem(DrawerItem.USER_DEALS, null);
                    getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_PAGE, Screen.PAGE_USER_DEALS.toIntent());
                    break;
                case "magazin":
                    showDrawerItem(DrawerItem.MAGAZINE, null);
                    getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_PAGE, Screen.PAGE_MAGAZINE.toIntent());
                    break;
                // Unlike the other hosts, booking dispatches SHOW_SCREEN instead of SHOW_PAGE.
                case "booking":
                    showDrawerItem(DrawerItem.BOOKING, null);
                    getCurrentFragment().dispatchEventWithIntent(
                            AppEvent.SHOW_SCREEN, Screen.BOOKING.toIntent());
                    break;
            }
        } catch (URISyntaxException e) {
            AppLogger.logErrorThrowable(e);
        }
    }

    private void handleShareIntent(final Intent intent) {
        // The shared URI comes from the intent data first and from EXTRA_STREAM otherwise.
        String shareUri = null;
        if (intent.getData() != null) {
            shareUri = intent.getData().toString();
        } else if (intent.getExtras() != null) {
            final Object item = intent.getExtras().get(Intent.EXTRA_STREAM);
            if (item != null) {
                shareUri = item.toString();
            }
        }

        if (shareUri != null) {
            // A submit deal form already on top is popped first, so the new form with the shared
            // URI as its text replaces it.
            if (getCurrentScreen() != null && getCurrentScreen().getScreen() == Screen.SUBMIT_DEAL) {
                getSupportFragmentManager().popBackStack();
            }
            showScreenAt(Screen.SUBMIT_DEAL.create().setTextArg(shareUri), null, true);
        } else {
            // A share with no URI shows the image load error dialog.
            DialogHelper.showImageLoadError(this);
        }
    }

    private void handleIncomingIntent(final Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // Only VIEW and SEND actions are handled, and the action is then cleared so a later
            // call does nothing. In the background, the intent is stored through setIntent so
            // onResume can handle it.
            if (isInForeground()) {
                switch (intent.getAction()) {
                    case Intent.ACTION_VIEW:
                        handleViewIntent(intent);
                        break;
                    case Intent.ACTION_SEND:
                        handleShareIntent(intent);
                        break;
                }
                intent.setAction(null);
            } else {
                setIntent(intent);
            }
        }
    }

    @Override
    protected DrawerItem getDefaultDrawerItem() {
        // A pending push with more than one new post opens the feed or push results list and
        // clears pendingPostId, so onResume opens no single post.
        if (pendingPostId > 0) {
            List<Long> newPostIds = ContentDao.getNewPostIds();
            if (newPostIds.size() > 1) {
                pendingPostId = -1;
                if (App.isFeedEnabled()) {
                    return DrawerItem.FEED;
                } else {
                    return DrawerItem.PUSH_RESULTS;
                }
            }
        }

        if (startScreen != null) {
            // Enum.valueOf throws IllegalArgumentException when startScreen has no DrawerItem of
            // the same name.
            return DrawerItem.valueOf(startScreen.name());
        } else {
            if (App.is(App.HOLIDAY_GURU)) {
                return DrawerItem.HOME;
            } else {
                return DrawerItem.DEALS;
            }
        }
    }

    private void scheduleLayoutUpdate() {
        // In portrait the right margins are reset to 0 at once. The listener acts only on a layout
        // pass in which isBrandingEnabled() is true; there, a landscape master-detail layout
        // shifts the action button by the navigation view width and the sliding views by the
        // master width, and the current screen is told the layout is done.
        updateSlidingViewsVisibility();
        if (!isLandscape()) {
            setActionButtonRightMargin(0);
        }
        new OneShotLayoutListener(getMasterContainer()) {

            @Override
            protected boolean shouldHandleLayout() {
                return isBrandingEnabled();
            }

            @Override
            protected void runOnLayout() {
                if (isLandscape() && isMasterDetailLayout()) {
                    setActionButtonRightMargin(getNavigationView().getWidth());
                    if (slidingDetailViews != null) {
                        slidingDetailViews.setLeftOffset(getMasterContainer().getWidth());
                    }
                }
                if (getCurrentScreen() != null) {
                    getCurrentScreen().dispatchEvent(AppEvent.ORIENTATION_CHANGE_LAYOUT_DONE);
                }
            }
        };
    }

    private void deliverPendingEvents() {
        // For each of the three events, only the first intent the pending iterator yields is
        // dispatched per call.
        Iterator<Intent> handlePendingPageEvent = AppEvent.SHOW_PAGE.handlePending();
        if (handlePendingPageEvent.hasNext()) {
            dispatchEventWithIntent(AppEvent.SHOW_PAGE, handlePendingPageEvent.next());
        }
        Iterator<Intent> handlePendingScreenEvent = AppEvent.SHOW_SCREEN.handlePending();
        if (handlePendingScreenEvent.hasNext()) {
            dispatchEventWithIntent(AppEvent.SHOW_SCREEN, handlePendingScreenEvent.next());
        }
        Iterator<Intent> handlePendingFontEvent = AppEvent.ICON_FONT_LOADED.handlePending();
        if (handlePendingFontEvent.hasNext()) {
            dispatchEventWithIntent(AppEvent.ICON_FONT_LOADED, handlePendingFontEvent.next());
        }
    }

    @Override
    protected void openScreen(ScreenFragment fragment, Point origin) {
        if (bottomNavigation != null) {
            // select the matching bottom tab
            try {
                // The tab whose name matches the drawer item is selected without triggering the
                // tab listener, and its badge is cleared with "". Any failure, including a drawer
                // item with no BottomTab of that name, is logged at debug level.
                final int index = bottomTabs.indexOf(BottomTab.valueOf(getCurrentDrawerItem().name()));
                if (index != bottomNavigation.getCurrentItem()) {
                    bottomNavigation.setCurrentItem(index, false);
                }
                bottomNavigation.setNotification("", index);
            } catch (Exception e) {
                AppLogger.logDebugThrowable(e);
            }
        }

        // The badge and the action button are updated before the base class opens the screen;
        // pending events are delivered after it, once the new screen exists.
        updateBottomNavBadge();
        updateActionButton(fragment);
        super.openScreen(fragment, origin);
        deliverPendingEvents();
    }

    @Override
    protected synchronized void onAppEvent(AppEvent event, Intent intent) {
        // Sliding detail views see every event before the switch, including SHOW_SCREEN events
        // that return early.
        if (slidingDetailViews != null) {
            slidingDetailViews.handleEvent(event, intent);
        }
        switch (event) {
            case LOGOUT:
            case LOGIN:
                // Login state changes go to the base class first and are then passed on to the
                // master and detail fragments.
                super.onAppEvent(event, intent);
                if (masterFragment != null) {
                    masterFragment.dispatchEvent(event);
                }
                if (detailFragment != null) {
                    detailFragment.dispatchEvent(event);
                }
                break;
            case SHOW_SCREEN:
                final Screen screen = (Screen) ScreenFragment.getScreenExtra(intent);
                // A SHOW_SCREEN intent without a screen extra is dropped.
                if (screen == null) {
                    return;
                }
                Point origin = ScreenFragment.getOriginPoint(intent);
                // The feed filter opens the feed and forwards the same intent as a page. Submit
                // forms are added on top. Other screens open the drawer item of the same name, or,
                // when none exists and valueOf throws, the screen itself.
                switch (screen) {
                    case PAGE_FEED_FILTER:
                        showDrawerItem(DrawerItem.FEED, origin);
                        getCurrentFragment().dispatchEventWithIntent(AppEvent.SHOW_PAGE, intent);
                        break;
                    case SUBMIT_DEAL:
                    case SUBMIT_CONSULTATION:
                        showScreenAt(screen.create(), origin, true);
                        break;
                    default:
                        try {
                            showDrawerItem(DrawerItem.valueOf(screen.name()), origin);
                        } catch (IllegalArgumentException e) {
                            AppLogger.logInfoThrowable(e);
                            openScreen(screen.create(), origin);
                        }
                        break;
                }
                break;
            case DETAIL_SELECTED:
                if (slidingDetailViews != null) {
                    // The "text" extra holds the list id and "item" holds the id, defaulting to 0.
                    // Shops look up a category, bonus deals fall back to findBonusDeal, and posts
                    // fall back from the list to getPost; a result that is still null is passed on
                    // as it is.
                    final String listId = intent.getStringExtra("text");
                    final long id = intent.getLongExtra("item", 0);
                    if (TextUtils.equals(listId, "shops")) {
                        final Category category =
                                ContentDao.getCategories(listId).get(id);
                        slidingDetailViews.showCategory(listId, category);
                    } else if (TextUtils.equals(listId, "my_bonus_deals")) {
                        MyBonusDeal bonus = ContentDao.getBonusDeal(id);
                        if (bonus == null) {
                            bonus = ContentDao.findBonusDeal(id);
                        }
                        slidingDetailViews.showBonusDeal(listId, bonus);
                    } else {
                        Post post = ContentDao.findPost(listId, id);
                        if (post == null) {
                            post = ContentDao.getPost(id);
                        }
                        slidingDetailViews.showPost(listId, post);
                    }
                }
                break;
            case PUSH_DISABLED:
                // The dialog shows only in the foreground and until the user picks the neutral
                // button, which stores key_push_disabled.
                if (!Preferences.getBoolean(R.string.key_push_disabled, false) && isInForeground()) {
                    final androidx.appcompat.app.AlertDialog.Builder builder =
                            DialogHelper.newBuilder(this, R.string.app_error_default, R.string.app_error_no_push);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setNeutralButton(
                            R.string.rate_dialog_disable,
                            (dialog, which) -> Preferences.putBoolean(R.string.key_push_disabled, true));
                    DialogHelper.showBuilder(builder);
                }
                break;
            case REFRESH_FAVORITES:
                // The event goes to the master and detail fragments. It is also kept pending when
                // the current drawer item is neither DEALS nor FAVORITES, or when there is no
                // master fragment.
                if (masterFragment != null) {
                    masterFragment.dispatchEventWithIntent(event, intent);
                    if (detailFragment != null) {
                        detailFragment.dispatchEventWithIntent(event, intent);
                    }
                    if (getCurrentDrawerItem() != DrawerItem.DEALS
                            && getCurrentDrawerItem() != DrawerItem.FAVORITES) {
                        event.setPending(intent);
                    }
                } else {
                    event.setPending(intent);
                }
                break;
            case PUSHED_POSTS_UPDATED:
                updateBottomNavBadge();
                break;
            case UPDATE_DEVICE:
            case ICON_FONT_LOADED:
                // These events reach the master fragment first and then fall through to the base
                // class.
                if (masterFragment != null) {
                    masterFragment.dispatchEventWithIntent(event, intent);
                }
                // fall through
            default:
                super.onAppEvent(event, intent);
                break;
        }
    }

    private void updateBottomNavBadge() {
        // Runs only with a bottom bar and the feed enabled, and not while the feed is open. A
        // count of 5 shows "5" and 0 shows "", which clears the badge; without a FEED tab, indexOf
        // gives -1.
        if (bottomNavigation != null && App.isFeedEnabled()
                && getCurrentDrawerItem() != DrawerItem.FEED) {
            final int newPostsCount = ContentDao.getNewPostsCount();
            final String value = newPostsCount > 0 ? String.valueOf(newPostsCount) : "";
            bottomNavigation.setNotification(value, bottomTabs.indexOf(BottomTab.FEED));
        }
    }

    @Override
    protected void onDetailIntent(final Intent intent) {
        // always pass open comment state to detail view
        intent.putExtra(
                "open_comments",
                slidingDetailViews != null && slidingDetailViews.isCommentsOpen());
    }

    /**
     * The sliding views are shown only in landscape when the master's detail screen is
     * POST_DETAILS or SHOP_DETAILS, and hidden in every other case.
     */
    private void updateSlidingViewsVisibility() {
        if (slidingDetailViews != null) {
            final int visibility =
                    isLandscape()
                            && masterFragment != null
                            && (masterFragment.getDetailScreen() == Screen.POST_DETAILS
                            || masterFragment.getDetailScreen() == Screen.SHOP_DETAILS)
                            ? View.VISIBLE
                            : View.GONE;
            slidingDetailViews.applyVisibility(visibility);
        }
    }

    @Override
    protected Class<? extends DetailActivity> getDetailActivityClass(String listType) {
        // listType must not be null, since a switch on a null String throws NullPointerException;
        // unknown types open PortraitPostDetailActivity.
        switch (listType) {
            case "coupons":
            case "shops":
                return ShopDetailActivity.class;
            case "my_bonus_deals":
                return MyBonusDealDetailActivity.class;
            case "chat":
                return PortraitProfileActivity.class;
            default:
                return PortraitPostDetailActivity.class;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries of one character or none are ignored but still reported as handled: "a" does
        // nothing, while "ab" is tracked and searched. An open results screen gets SEARCH_SUBMIT;
        // otherwise a results screen is added on top from the window center.
        if (query.length() > 1) {
            Action.SEARCH.track(query);
            if (getCurrentScreen().getScreen() == Screen.SEARCH_RESULTS) {
                getCurrentScreen()
                        .dispatchEventWithIntent(
                                AppEvent.SEARCH_SUBMIT, new Intent().putExtra("text", query));
            } else {
                showScreenAt(Screen.SEARCH_RESULTS.create().setTextArg(query), getWindowCenter(), true);
            }

            searchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

    /**
     * The bottom bar's right margin becomes margin, while the action button's becomes its left
     * margin plus margin: left 16 and margin 320 give 336.
     */
    private void setActionButtonRightMargin(int margin) {
        if (bottomNavigation != null) {
            ((ViewGroup.MarginLayoutParams) bottomNavigation.getLayoutParams()).rightMargin =
                    margin;
            bottomNavigation.requestLayout();
        }
        if (actionButton != null) {
            final ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) actionButton.getLayoutParams();
            marginParams.rightMargin = marginParams.leftMargin + margin;
            actionButton.requestLayout();
        }
    }

    @Override
    public View setBrandingVisibility(int position) {
        // holiday guru only: the width depends on the orientation
        final View itemView = super.setBrandingVisibility(position);
        if (App.is(App.HOLIDAY_GURU)) {
            final int dimension = isLandscape()
                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : ViewGroup.LayoutParams.MATCH_PARENT;
            // The layout is requested again only when the width actually changes.
            if (itemView.getLayoutParams().width != dimension) {
                itemView.getLayoutParams().width = dimension;
                itemView.requestLayout();
            }
        }
        return itemView;
    }

    @Override
    protected boolean onDrawerItemSelected(IDrawerItem item, Point origin) {
        switch ((DrawerItem) item) {
            case BONUS_DEALS:
                // With App.MY_TOP_DEALS, bonus deals are left to the base class.
                if (App.is(App.MY_TOP_DEALS)) {
                    return false;
                }
                // fall through
            case TOP_DEALS:
            case MY_BONUS_DEALS:
            case USER_DEALS:
                if (getCurrentDrawerItem() != DrawerItem.DEALS
                        || getCurrentFragment() != getCurrentScreen()) {
                    showDrawerItem(DrawerItem.DEALS, origin);
                }
                Screen screen = null;
                switch ((DrawerItem) item) {
                    case TOP_DEALS:
                        screen = Screen.PAGE_TOP_DEALS;
                        break;
                    case BONUS_DEALS:
                        // With App.MONSTER_DEALZ, bonus deals open the user's bonus deals page
                        // instead of the general one.
                        if (App.is(App.MONSTER_DEALZ)) {
                            Action.NAVIGATETO_BONUSDEALS_VIA_DRAWER.track();
                            screen = Screen.PAGE_MY_BONUS_DEALS;
                        } else {
                            Action.NAVIGATETO_BONUSDEALS_VIA_DRAWER.track();
                            screen = Screen.PAGE_BONUS_DEALS;
                        }
                        break;
                    case MY_BONUS_DEALS:
                        screen = Screen.PAGE_MY_BONUS_DEALS;
                        break;
                    case USER_DEALS:
                        screen = Screen.PAGE_USER_DEALS;
                        break;
                }
                if (screen != null) {
                    selectDrawerItem(item);
                    getCurrentFragment().dispatchEventWithIntent(AppEvent.SHOW_PAGE, screen.toIntent());
                }
                return true;
            case DEALS:
                if (getCurrentDrawerItem() == DrawerItem.DEALS
                        && getCurrentFragment() != null
                        && getCurrentFragment() == getCurrentScreen()) {
                    getCurrentFragment()
                            .dispatchEventWithIntent(
                                    AppEvent.SHOW_PAGE,
                                    (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ)
                                                    ? Screen.PAGE_CATEGORIZED_DEALS
                                                    : Screen.PAGE_DEALS)
                                            .toIntent());
                    selectDrawerItem(item);
                    return true;
                } else {
                    return false;
                }
            case CONSULTING:
                Action.NAVIGATETO_CONSULTING_VIA_DRAWER.track();
                if (getCurrentDrawerItem() != DrawerItem.COMMUNITY
                        || getCurrentFragment() != getCurrentScreen()) {
                    showDrawerItem(DrawerItem.COMMUNITY, origin);
                }
                selectDrawerItem(item);
                getCurrentFragment().dispatchEventWithIntent(AppEvent.SHOW_PAGE, Screen.PAGE_CONSULTING.toIntent());
                return true;
            case COMMUNITY:
                if (getCurrentDrawerItem() == DrawerItem.COMMUNITY
                        && getCurrentFragment() != null
                        && getCurrentFragment() == getCurrentScreen()) {
                    getCurrentFragment()
                            .dispatchEventWithIntent(
                                    AppEvent.SHOW_PAGE,
                                    (App.isChatEnabled()
                                                    ? Screen.PAGE_SOCKET_CHAT
                                                    : Screen.PAGE_COMMENTS)
                                            .toIntent());
                    selectDrawerItem(item);
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    protected void showFragment(ScreenFragment fragment, Point origin) {
        // The action button is updated before the base class shows the fragment, and queued events
        // are delivered after it.
        updateActionButton(fragment);
        super.showFragment(fragment, origin);
        deliverPendingEvents();
    }

    @Override
    public void setTitleResource(int resourceId) {
        if (actionButton != null) {
            actionButton.setImageDrawable(AppInfo.getDrawable(resourceId, getTheme()));
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (actionButton != null) {
            actionButton.setOnClickListener(listener);
        }
    }

    private void updateActionButton(ScreenFragment fragment) {
        if (actionButton != null) {
            // With App.DEAL_DOCTOR, the content description names consultation submission while
            // CONSULTING or COMMUNITY is current, and deal submission otherwise.
            if (App.is(App.DEAL_DOCTOR)) {
                boolean isConsulting =
                        getCurrentDrawerItem() == DrawerItem.CONSULTING
                                || getCurrentDrawerItem() == DrawerItem.COMMUNITY;
                actionButton.setContentDescription(
                        getString(
                                isConsulting
                                        ? R.string.menu_submit_consultation
                                        : R.string.menu_submit_deal));
            }

            // hideButton is true when the toolbar offset is above -3 and the fragment uses the
            // tablet layout.
            final boolean hideButton =
                    getToolbarOffset() > -3
                            && (fragment != null && fragment.usesTabletLayout());
            // A slide starts only when none is running and the visibility equals the value chosen
            // from hideButton; slideVertically gets !hideButton, and its callback clears the
            // running flag.
            if (!actionButtonAnimating && actionButton.getVisibility() == (hideButton ? View.GONE : View.VISIBLE)) {
                actionButtonAnimating = true;
                ViewSlideAnimator.slideVertically(
                        actionButton,
                        !hideButton,
                        3,
                        () -> actionButtonAnimating = false);
            }
        }

        if (bottomNavigation != null) {
            if (getCurrentDrawerItem() != null) {
                // The bar stays visible only when the back stack is empty and the drawer item has a
                // displayed tab of the same name. Anything else, including a name with no
                // BottomTab, ends in GONE below.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    try {
                        final int index = bottomTabs.indexOf(BottomTab.valueOf(getCurrentDrawerItem().name()));
                        if (index > -1) {
                            bottomNavigation.setVisibility(View.VISIBLE);
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        AppLogger.logDebugThrowable(e);
                    }
                }
            }
            bottomNavigation.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBrandingViewReady(View view) {
        // With App.HOLIDAY_GURU, a tap dispatches HOME_CLICKED and, away from HOME, opens HOME
        // from the view's center x: a window x of 40 and a width of 200 give 140. The branding
        // drawable depends on the country: "at" and "de" keep the current image, "gb" uses
        // branding_myhg, and any other code uses branding_hg.
        if (App.is(App.HOLIDAY_GURU)) {
            view.setOnClickListener(
                    v -> {
                        getCurrentScreen().dispatchEvent(AppEvent.HOME_CLICKED);
                        if (getCurrentDrawerItem() != DrawerItem.HOME) {
                            int[] location = new int[2];
                            view.getLocationInWindow(location);
                            showDrawerItem(
                                    DrawerItem.HOME, getOffsetPoint(location[0] + view.getWidth() / 2));
                        }
                    });
            int identifier = 0;
            switch (CountryManager.getCurrentCountryCode()) {
                case "at":
                case "de":
                    break;
                case "gb":
                    identifier =
                            getResources().getIdentifier("branding_myhg", "drawable", getPackageName());
                    break;
                default:
                    identifier =
                            getResources().getIdentifier("branding_hg", "drawable", getPackageName());
                    break;
            }
            // getIdentifier returns 0 when no drawable has that name, so the current image is
            // kept.
            if (identifier != 0) {
                ((ImageView) view).setImageResource(identifier);
            }
        } else {
            // Other flavors only dispatch HOME_CLICKED on a tap; with App.CHINA_GADGETS, the
            // branding image is chosen by country from "en", "es" or the default name.
            view.setOnClickListener(v -> getCurrentScreen().dispatchEvent(AppEvent.HOME_CLICKED));
            if (App.is(App.CHINA_GADGETS)) {
                int identifier;
                switch (CountryManager.getCurrentCountryCode()) {
                    case "en":
                        identifier =
                                getResources().getIdentifier("branding_com", "drawable", getPackageName());
                        break;
                    case "es":
                        identifier =
                                getResources().getIdentifier("branding_es", "drawable", getPackageName());
                        break;
                    default:
                        identifier =
                                getResources().getIdentifier("branding", "drawable", getPackageName());
                        break;
                }
                if (identifier != 0) {
                    ((ImageView) view).setImageResource(identifier);
                }
            }
        }
    }
}
