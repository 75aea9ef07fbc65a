/*
 * Base activity that wires up a toolbar, an app bar and an optional branding view, tracks which
 * screen fragment is current, and routes navigation. onCreate reads the device flags, sets the
 * layout (with an optional fallback), styles the toolbar, and restores the item id and text extra
 * from saved state or from the launching intent. Screens are placed through commitScreen. Each
 * back stack change re-scans the fragments for the newest active tracked screen, whose cacheable
 * flag drives the app bar's selected state. Back, up and activity launches pulse ScreenNavigator's
 * transition, touches are swallowed while a transition runs, and events are posted to the main
 * looper for onAppEvent.
 */
package de.calbezo.core.ui.base;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;

import app.res.AttrIds;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ShakeListener;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.fragment.Transition;
import de.calbezo.core.ui.util.TypefaceHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.ListIterator;

public abstract class ToolbarActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, EventDispatcher {
    /**
     * Becomes true after the first commitScreen call; later commits execute their pending
     * transactions at once.
     */
    private boolean screenShown;
    /**
     * True from onCreate, onStart or onResume until onPause; this is what isInForeground reports.
     */
    private boolean resumed;
    private boolean tablet;
    /**
     * Resource flag; on phones it pins the reported and requested orientation to portrait.
     */
    private boolean forcePortrait;
    /**
     * Configuration orientation, except that a phone forced to portrait always reports portrait
     * here.
     */
    private int orientation;
    private ShakeListener shakeListener;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View brandingView;
    private String textExtra;
    /**
     * Null when neither saved state nor the intent held a non-negative long under EXTRA_ITEM.
     */
    private Long itemId;
    /**
     * Newest tracked screen, set by commitScreen and findCurrentScreen.
     */
    private ScreenFragment currentScreen;
    /**
     * Shared by all instances and set from the theme in each onCreate; it stays 0 until some theme
     * resolves the attribute.
     */
    private static int actionBarSize;
    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_PUSH_ID = "push_id";
    /**
     * Shared by the back key and the up arrow. A configured resolver may consume the action.
     * Otherwise the framework back runs, and any exception it throws is logged rather than
     * rethrown.
     */
    private void handleBack() {
        ScreenNavigator.pulseTransition();
        Config.OnBackResolver onBackResolver = Config.onBackResolver;
        if (onBackResolver == null || !onBackResolver.shouldInterceptBack()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                AppLogger.logErrorThrowable(e);
            }
        }
    }
    /**
     * Builds a new Handler on every call; whatever is posted runs on the main thread.
     */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
    protected abstract int getLayoutResId();
    /**
     * 0 means no fallback, so a failing main layout makes onCreate rethrow.
     */
    protected int getFallbackLayoutResId() {
        return 0;
    }
    public static int getActionBarSize() {
        return actionBarSize;
    }
    protected int getNavigationIconRes() {
        return DrawableIds.ic_arrow_back_24dp;
    }
    protected final String getTextExtra() {
        return textExtra;
    }
    protected int getToolbarColor() {
        return Config.toolbarTitleColor;
    }
    /**
     * Turns the title into a single-line, always-repeating marquee that takes focus so it scrolls,
     * then applies the styled font. color is a color resource id; 0 or less leaves the text color
     * unchanged. A reflection failure is logged as a warning and leaves the title unstyled.
     */
    public static void styleToolbarTitle(Toolbar toolbar, int color) {
        try {
            // The Toolbar's title view is only reachable through its private field
            Field titleField = Toolbar.class.getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView title = (TextView) titleField.get(toolbar);
            // Null while the toolbar has no title view yet; refreshToolbar can style it later.
            if (title != null) {
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                title.setFocusable(true);
                title.setFocusableInTouchMode(true);
                title.requestFocus();
                title.setLines(1);
                title.setMaxLines(1);
                title.setSelected(true);
                title.setMarqueeRepeatLimit(-1);
                TypefaceHelper.applyStyledFont(title);
                if (color > 0) {
                    title.setTextColor(AppInfo.getColor(color));
                }
            }
        }
        catch (Exception e) {
            AppLogger.logWarningThrowable(e);
        }
    }
    /**
     * Styles the toolbar title again, e.g. after a title change created its view.
     */
    protected final void refreshToolbar() {
        if (getToolbar() != null) {
            styleToolbarTitle(getToolbar(), getToolbarColor());
        }
    }
    public final Toolbar getToolbar() {
        return toolbar;
    }
    public final int getToolbarBottom() {
        // Needs a toolbar; subclasses shift the result through getToolbarOffset.
        return getToolbar().getTop() + getToolbarOffset();
    }
    public final boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    public final boolean isInForeground() {
        return resumed;
    }
    public final boolean isTablet() {
        return tablet;
    }
    /**
     * Walks from the newest fragment backwards and takes the first ScreenFragment that is both
     * tracked and active. If none matches, currentScreen stays null and the app bar selection is
     * not refreshed.
     */
    protected final void findCurrentScreen() {
        currentScreen = null;
        if (getSupportFragmentManager() == null || getSupportFragmentManager().getFragments() == null) return;
        ListIterator<Fragment> iterator = getSupportFragmentManager().getFragments().listIterator(getSupportFragmentManager().getFragments().size());
        Fragment fragment;
        while (iterator.hasPrevious()) {
            fragment = iterator.previous();
            if (fragment instanceof ScreenFragment) {
                ScreenFragment screen = (ScreenFragment) fragment;
                if ((screen.shouldTrackScreen() &&
                        screen.isActive())) {
                    currentScreen = screen;
                    updateToolbarSelection();
                    return;
                }
            }
        }
    }
    protected final void updateToolbarSelection() {
        if (getAppBarLayout() != null) {
            // Selected only while a current screen exists and is not cacheable.
            getAppBarLayout().setSelected(currentScreen != null && currentScreen.isCacheable() == false);
        }
    }
    public final void removeFragment(Fragment fragment) {
        try {
            // commit throws IllegalStateException once state has been saved; the error is logged
            // and the fragment is left in place.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (IllegalStateException e) {
            AppLogger.logErrorThrowable(e);
        }
    }
    /**
     * Receives every dispatched event on the main thread, synchronized on the activity.
     */
    protected synchronized void onAppEvent(AppEvent event, Intent intent) { }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Hide the keyboard when the user taps outside the focused text field
            View currentFocus = getCurrentFocus();
            if (currentFocus instanceof EditText) {
                int[] loc = new int[2];
                currentFocus.getLocationInWindow(loc);
                // Moves the raw position into the focused field's parent coordinates. For example,
                // raw x 50, field left 20 and window x 100 give 50 + 20 - 100 = -30, which is left
                // of the field, so an ACTION_UP there hides the keyboard.
                float x = event.getRawX() + currentFocus.getLeft() - loc[0];
                float y = event.getRawY() + currentFocus.getTop() - loc[1];
                if (event.getAction() == MotionEvent.ACTION_UP && (x < currentFocus.getLeft() || x >= currentFocus.getRight() || y < currentFocus.getTop() || y > currentFocus.getBottom())) {
                    AppInfo.hideKeyboard(this);
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
        try {
            // During a ScreenNavigator transition the touch is consumed without reaching any view.
            // An exception from the view tree is logged, and the event also counts as consumed.
            if (ScreenNavigator.isTransitioning() == true || super.dispatchTouchEvent(event) == true) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            return true;
        }
        return false;
    }
    public Point getOffsetPoint(int offsetX) {
        // For example, an action bar size of 168 px gives the point (offsetX, -84).
        return new Point(offsetX, -getActionBarSize() / 2);
    }
    public int getToolbarOffset() {
        return 0;
    }
    public int getBottomOffset() {
        return 0;
    }
    protected void onBrandingViewReady(View view) { }
    public View getContainerView() {
        return null;
    }
    /**
     * Returns the branding view, or null when the toolbar has none.
     */
    public View setBrandingVisibility(int visibility) {
        if (brandingView != null) {
            brandingView.setVisibility(visibility);
        }
        return brandingView;
    }
    public boolean isBrandingEnabled() {
        return true;
    }
    @Override
    public void onBackStackChanged() {
        // Re-evaluates the current screen after every back stack change, since popping can uncover
        // an older screen.
        findCurrentScreen();
    }
    @Override
    public void onBackPressed() {
        handleBack();
    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Tablets, and phones not forced to portrait, follow the new configuration; forced phones
        // keep reporting portrait.
        orientation = isTablet() || forcePortrait == false ? config.orientation : Configuration.ORIENTATION_PORTRAIT;
    }
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resources are updated and onPreCreate runs before super.onCreate. Failures in
        // onPreCreate are logged so that creation continues.
        AppInfo.updateResources(this);
        try {
            onPreCreate();
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
        tablet = getResources().getBoolean(ResourceIds.is_tablet);
        forcePortrait = AppInfo.getResources().getBoolean(ResourceIds.force_portrait_on_phone);
        // Portrait is requested for forced phones on every SDK level except O.
        if (isTablet() == false && forcePortrait == true && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // If the main layout fails, a positive fallback id is used instead; without one the
        // exception propagates.
        try {
            setContentView(getLayoutResId());
        } catch(Exception e) {
            if (getFallbackLayoutResId() > 0) {
                AppLogger.logErrorThrowable(e);
                setContentView(getFallbackLayoutResId());
            }
            else {
                throw e;
            }
        }
        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        orientation = isTablet() || forcePortrait == false ? AppInfo.getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Looked up before updateToolbarSelection needs it; stays null when the layout has no app
        // bar.
        appBarLayout = findViewById(ResourceIds2.appBarLayout);
        updateToolbarSelection();
        toolbar = findViewById(ResourceIds2.toolbar);
        if (getToolbar() != null) {
            // The branding view is handed to the subclass even when it is null.
            brandingView = getToolbar().findViewById(ResourceIds2.vBranding);
            onBrandingViewReady(brandingView);
            setSupportActionBar(getToolbar());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(getNavigationIconRes());
            }
            styleToolbarTitle(getToolbar(), getToolbarColor());
        }
        TypedValue tv = new TypedValue();
        // Set only when the theme defines the attribute; otherwise the earlier static value stays.
        if (getTheme().resolveAttribute(AttrIds.actionBarSize, tv, true)) {
            actionBarSize = getResources().getDimensionPixelSize(tv.resourceId);
        }
        // Saved state takes precedence over the intent, so a recreated activity keeps its item. A
        // missing value gives -1, which becomes null, while 0 and above are kept.
        itemId = savedInstanceState != null ? savedInstanceState.getLong(EXTRA_ITEM, -1) : getIntent().getLongExtra(EXTRA_ITEM, -1);
        if (getItemId() < 0) {
            itemId = null;
        }
        textExtra = savedInstanceState != null ? savedInstanceState.getString(EXTRA_TEXT) : getIntent().getStringExtra(EXTRA_TEXT);
        // Created here but registered only in onResume when shaking is enabled; onShake forwards
        // to onShakeDetected.
        shakeListener = new ShakeListener(this, Preferences.getShakeSensitivity(getApplicationContext())) {
                @Override
                protected void onShake() {
                    onShakeDetected();
                }
            };
        resumed = true;
    }
    @Override
    protected void onPause() {
        // Unregisters every time, whether or not onResume registered it.
        shakeListener.unregister();
        resumed = false;
        AppInfo.refreshResources(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppInfo.updateResources(this);
        resumed = true;
        // Shake needs both the subclass opt-in and the user preference, which defaults to on.
        // Sensitivity is re-read on each resume so changed settings apply.
        if (isShakeEnabled() == true && Preferences.getBoolean(StringResources.key_basic_shake, true) == true) {
            shakeListener.setSensitivity(Preferences.getShakeSensitivity(getApplicationContext()));
            shakeListener.register();
        }
        // When handlePending reports a pending push-disabled event, it is delivered to onAppEvent
        // through the main looper.
        if (AppEvent.PUSH_DISABLED.handlePending().hasNext() == true) {
            dispatchEvent(AppEvent.PUSH_DISABLED);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null values are skipped, so a restore falls back to -1 (then null) or to a null text.
        if (getItemId() != null) {
            outState.putLong(EXTRA_ITEM, getItemId());
        }
        if (getTextExtra() != null) {
            outState.putString(EXTRA_TEXT, getTextExtra());
        }
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStart() {
        super.onStart();
        AppInfo.updateResources(this);
        // This makes isInForeground true already after onStart, before onResume.
        resumed = true;
    }
    protected boolean isShakeEnabled() {
        return false;
    }
    protected void onShakeDetected() { }
    protected void onPreCreate() { }
    public void onScreenAttached() { }
    public void onContentReady() { }
    public void onFinishedLoading() { }
    /**
     * The back action of the toolbar's up arrow. Returns true if it was consumed.
     */
    public boolean onBackRequested() {
        // Delegates to the up action, which runs handleBack and then returns false.
        return onSupportNavigateUp();
    }
    @Override
    public boolean onSupportNavigateUp() {
        handleBack();
        return false;
    }
    @Override
    public final void startActivity(Intent intent) {
        ScreenNavigator.pulseTransition();
        // An intent with no matching activity shows an unsupported-operation toast instead of
        // being started.
        if (intent.resolveActivity(getPackageManager()) != null) {
            super.startActivity(intent);
        }
        else {
            ToastUtils.showToastResource(this, StringResources.app_error_unsupported_operation);
        }
    }
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        ScreenNavigator.pulseTransition();
        if (intent.resolveActivity(getPackageManager()) != null) {
            super.startActivityForResult(intent, requestCode);
        }
        else {
            // Fall back to a browser search when no app handles the web search
            if (intent.getExtras() != null && TextUtils.equals(intent.getAction(), Intent.ACTION_WEB_SEARCH)) {
                String query = intent.getExtras().getString(SearchManager.QUERY, null);
                if (query != null) {
                    // The query is appended to a web search address and opened with the plain
                    // startActivity, so no result comes back for requestCode.
                    Intent webSearch = new Intent(Intent.ACTION_VIEW, AppUtils.parseUri("https://www.google.com/search?q=" + query));
                    if (webSearch.resolveActivity(getPackageManager()) != null) {
                        startActivity(webSearch);
                        return;
                    }
                }
            }
            // Reached when the intent is no web search, carries no query, or the browser intent
            // has no handler either.
            ToastUtils.showToastResource(this, StringResources.app_error_unsupported_operation);
        }
    }
    public final AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }
    public ScreenFragment getCurrentScreen() {
        return currentScreen;
    }
    protected final Long getItemId() {
        return itemId;
    }
    public final void restartActivity(Intent intent) {
        // Relaunches this same activity class in a fresh task that clears the current one, then
        // finishes this instance.
        startActivity(intent.setClass(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
    public final void startScreenById(IScreen screen, Class<?> activityClass, Intent intent, int text) {
        // text is a string resource id, resolved before the launch.
        startScreenWithText(screen, activityClass, intent, AppInfo.getResources().getString(text));
    }
    public final void startScreenWithText(IScreen screen, Class<?> activityClass, Intent intent, String text) {
        // Here EXTRA_ITEM holds a Bundle of the given intent's extras, or null. BaseContainerActivity
        // reads it with getBundleExtra, while the long lookup in onCreate returns its -1 default.
        startActivity(screen
            .toIntent().setClass(this, activityClass).putExtra(EXTRA_TEXT, text).putExtra(EXTRA_ITEM, intent != null ? intent.getExtras() : null));
    }
    public final Intent createIntent(Class<?> activityClass) {
        return new Intent(this, activityClass);
    }
    public final void addScreen(ScreenFragment screen, int container) {
        addScreenWithTransition(screen, container, null);
    }
    public final void addScreenWithTransition(ScreenFragment screen, int container, Transition transition) {
        commitScreen(screen, container, transition, false);
    }
    /**
     * replace removes whatever fragments are in the container. The first commit stays
     * asynchronous; later ones are executed at once. screenShown is set even if commit threw, and
     * a screen that isn't tracked leaves currentScreen unchanged.
     */
    public final void commitScreen(ScreenFragment screen, int container, Transition transition, boolean backStack) {
        ScreenNavigator.pulseTransition();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (transition != null) {
            // Custom animations apply only to operations added after them, so the transition is
            // set before replace.
            transition.setFor(transaction);
        }
        transaction.replace(container, screen);
        if (backStack == true) {
            transaction.addToBackStack(null);
        }
        try {
            transaction.commit();
            if (screenShown == true) {
                getSupportFragmentManager().executePendingTransactions();
            }
            if (screen.shouldTrackScreen() == true) {
                currentScreen = screen;
                updateToolbarSelection();
            }
        } catch (IllegalStateException e) {
            AppLogger.logErrorThrowable(e);
        }
        screenShown = true;
    }
    public final void showDialogScreen(IScreen screenHandler) {
        showFragmentOnce(screenHandler.createDialog());
    }
    public final void showFragmentOnce(BaseDialogFragment fragment) {
        // Dialogs requested while the activity is not in the foreground are dropped.
        if (isInForeground() == true) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment existing : fragments) {
                    // Any attached fragment of the same class blocks a second instance.
                    if (existing != null && existing.getClass() == fragment.getClass()) {
                        return;
                    }
                }
            }
            try {
                // The simple class name serves as the fragment tag.
                fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
            } catch (IllegalStateException e) {
                AppLogger.logErrorThrowable(e);
            }
        }
    }
    @Override
    public final void dispatchEvent(AppEvent event) {
        dispatchEventWithIntent(event, null);
    }
    @Override
    public final void dispatchEventWithIntent(AppEvent event, Intent intent) {
        // Always posted, even when called on the main thread, so onAppEvent runs after the current
        // call returns.
        getMainHandler().post(()-> {
                onAppEvent(event, intent);
            });
    }
    public final void setAppBarExpanded(boolean expanded) {
        if (getAppBarLayout() != null) {
            getAppBarLayout().setExpanded(expanded);
        }
    }
}
