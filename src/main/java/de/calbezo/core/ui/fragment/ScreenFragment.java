package de.calbezo.core.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.res.ColorResources;
import app.res.LayoutIds;
import app.res.ResourceIds;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.EventDispatcher;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.MenuIconTinter;
import de.calbezo.core.ui.util.TextStyleHelper;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base class for app screens. It keeps item, text and index arguments in the arguments Bundle,
 * registers itself with ScreenNavigator for tracking, and posts events to the main thread.
 */
public abstract class ScreenFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        EventDispatcher, AppBarLayout.OnOffsetChangedListener {
    /**
     * getMenuRes() is inflated only when it is above DEFAULT_RESOURCE, but the menu is cleared
     * whenever it differs from it. So NO_RESOURCE clears the menu without inflating one.
     */
    protected static final int NO_RESOURCE = -1;
    protected static final int DEFAULT_RESOURCE = 0;

    public static final int NO_VALUE = -1;
    public static final String KEY_ITEM = "item";
    public static final String KEY_TEXT = "text";
    public static final String KEY_INDEX = "index";

    private CompositeDisposable disposables;
    private boolean tablet;
    private boolean forcePortraitOnPhone;
    private int orientation;
    private int index;
    private LayoutInflater layoutInflater;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Menu icons are tinted only for trackable screens, before super.onPrepareOptionsMenu runs.
        if (isTrackable()) {
            MenuIconTinter.setMenuIconsColor(menu, getPrimaryForegroundRes());
        }
        super.onPrepareOptionsMenu(menu);
    }

    public int getPrimaryForegroundRes() {
        return ColorResources.primaryForeground;
    }

    /** Creates a Handler that runs tasks on the main (UI) thread. */
    public static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Returns the screen that is passed to the specified Intent. */
    public static IScreen getScreenExtra(Intent intent) {
        // A missing extra gives -1, and so does any other negative value, which makes this return
        // null. Any other value indexes Config.screens directly, so it must be within that array's
        // bounds.
        int screenIndex = intent.getIntExtra("screen", NO_VALUE);
        return screenIndex > NO_VALUE ? Config.screens[screenIndex] : null;
    }

    /** Returns and removes the screen that is passed to the specified Intent. */
    public static IScreen takeScreenExtra(Intent intent) {
        // The extra is read before it is removed, so a later getScreenExtra on the same Intent
        // returns null.
        IScreen screen = getScreenExtra(intent);
        intent.removeExtra("screen");
        return screen;
    }

    /** Returns a Point containing the origin coordinates passed to the specified Intent, if present. */
    public static Point getOriginPoint(Intent intent) {
        // Both extras must be present. The y value is moved up by the action bar size: origin_y
        // 300 with a bar size of 56 gives 244.
        if (intent.hasExtra("origin_x") && intent.hasExtra("origin_y")) {
            return new Point(intent.getIntExtra("origin_x", 0),
                    intent.getIntExtra("origin_y", 0) - ToolbarActivity.getActionBarSize());
        } else {
            return null;
        }
    }

    /** Returns the LayoutInflater that inflated this screen's view
     *
     * @return The LayoutInflater or null
     */
    public final LayoutInflater getInflater() {
        return layoutInflater;
    }

    /**
     * Searches the activity's fragments for one whose child fragments contain this fragment
     * directly. Returns null when inactive, when the activity or any list is null, or when nothing matches.
     */
    public final ScreenFragment findParentScreen() {
        if (isActive() && getActivity() != null && requireActivity().getSupportFragmentManager() != null && requireActivity().getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getFragments() != null) {
                    for (Fragment childFragment : fragment.getChildFragmentManager().getFragments()) {
                        if (childFragment == this) {
                            // The holding fragment must be a ScreenFragment, or this cast throws.
                            return (ScreenFragment) fragment;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Returns the index of this screen, as read from the index argument. */
    public int getIndex() {
        // Captured once in onCreate(), so calling setIndexArg afterwards does not change this value.
        return index;
    }

    /** @return True if this fragment is currently in an active state. */
    public final boolean isActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /** @return True if the device is currently in landscape orientation. */
    public final boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean shouldTrackScreen() {
        // Both conditions are needed: a trackable screen with a null name is set as current but
        // not tracked.
        return isTrackable() && getTrackingName() != null;
    }

    public final boolean isSameIndex() {
        ScreenFragment parent = findParentScreen();
        // True when there is no parent screen. Otherwise both screens must carry the same index.
        return parent == null || parent.getIndex() == getIndex();
    }

    /** @return True if the device is a tablet. */
    protected final boolean isTablet() {
        return tablet;
    }

    /** Starts picking an image through the ImageProvider. */
    public final void registerImageProvider() {
        ImageProvider.startImagePicker(this);
    }

    /** Whether tablet-specific layout should be used in this fragment. */
    public boolean usesTabletLayout() {
        return Config.USE_TABLET_LAYOUT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls clear() only if getDisposables() ever created the container. The instance is kept, so
        // later getDisposables() calls return the same object.
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Attempts to inflate the layout returned by {@link #getLayoutRes()}. If that fails for any
     * reason, the fallback layout returned by {@link #getFallbackLayoutRes()} is inflated instead.
     *
     * Override this method to apply additional handling before or after the inflation of the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On phones with force_portrait_on_phone set, orientation is always treated as portrait,
        // so isLandscape() is false there.
        orientation = isTablet() || !forcePortraitOnPhone
                ? AppInfo.getResources().getConfiguration().orientation
                : Configuration.ORIENTATION_PORTRAIT;

        // Kept for getInflater(), which returns null until this has run.
        layoutInflater = inflater;

        View view;
        // Any exception from inflation, initViews or setHasOptionsMenu(true) switches to the fallback layout.
        // initViews and setHasOptionsMenu(true) are not run for that layout.
        try {
            view = inflater.inflate(getLayoutRes(), container, false);
            initViews(view);
            setHasOptionsMenu(true);
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            view = inflater.inflate(getFallbackLayoutRes(), container, false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen with a tracking name expands the app bar, is tracked and becomes the previous
        // screen. Every trackable screen becomes the current one.
        if (isTrackable()) {
            if (shouldTrackScreen()) {
                getToolbarActivity().setAppBarExpanded(true);
                Action.trackScreen(getTrackingName());
                ScreenNavigator.setPreviousScreen(this);
            }

            ScreenNavigator.setCurrentScreen(this);
        }

        ScreenFragment topScreen = getTopScreen();

        // Branding is shown if this screen or the top screen hides the toolbar. It is hidden only
        // when a top screen exists, and left unchanged when inactive (topScreen null).
        if (hidesToolbar() || (topScreen != null && topScreen.hidesToolbar())) {
            getToolbarActivity().setBrandingVisibility(View.VISIBLE);
        } else if (topScreen != null) {
            getToolbarActivity().setBrandingVisibility(View.GONE);
        }
        updateTitle();
    }

    /** Hook for screens that replace the title their activity shows. */
    public void updateTitle() {}

    /** Hook for screens that keep their input as a draft. */
    public void savePreferences() {}

    /**
     * Returns a layout resource that will be inflated inside the
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} method to display a screen of this
     * type.
     */
    protected abstract int getLayoutRes();

    /**
     * Returns a layout resource that will be inflated inside the
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} method if the primary layout resource
     * returned by {@link #getLayoutRes()} could not be inflated.
     */
    protected int getFallbackLayoutRes() { return LayoutIds.fragment_fallback; }

    /** Returns a menu resource to inflate into this screen's options menu. */
    protected int getMenuRes() {
        // 0 equals DEFAULT_RESOURCE, so by default nothing is inflated and the menu is not
        // cleared.
        return 0;
    }

    /** Initializes item views once this fragment's xml layout has been inflated. */
    protected abstract void initViews(View v);

    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /** @return The item ID argument, or 0 if there are no arguments. */
    protected final long getItemIdArg() {
        // Item id and item string share KEY_ITEM. Bundle returns 0 for a missing key or one
        // holding a String, so only the setter used last can be read back.
        return getArguments() == null || getArguments().isEmpty() ? 0 : getArguments().getLong(KEY_ITEM);
    }

    protected final String getItemArg() {
        // Returns null if KEY_ITEM holds a long set through setItemId.
        return getArguments() == null || getArguments().isEmpty() ? null : getArguments().getString(KEY_ITEM);
    }

    /** @return The text argument, or null if there are no arguments. */
    protected final String getTextArg() {
        return getArguments() == null || getArguments().isEmpty() ? null : getArguments().getString(KEY_TEXT);
    }

    /** @return The index argument, or {@link #NO_VALUE} if there is none. */
    protected final int getIndexArg() {
        // Also NO_VALUE when the arguments exist but have no index.
        return getArguments() == null || getArguments().isEmpty() ? NO_VALUE : getArguments().getInt(KEY_INDEX, NO_VALUE);
    }

    protected final Toolbar getToolbar() {
        return getToolbarActivity().getToolbar();
    }

    /** @return The host Activity casted to a ToolbarActivity */
    public final ToolbarActivity getToolbarActivity() {
        // Throws if the host is not a ToolbarActivity. A null host gives null.
        return (ToolbarActivity) getActivity();
    }

    public final ScreenFragment setItemId(long itemId) {
        // Overwrites any string stored with setItemArg under the same key.
        ensureArguments().putLong(KEY_ITEM, itemId);
        return this;
    }

    /**
     * @param item
     *            The item argument; ignored if null.
     */
    public final ScreenFragment setItemArg(String item) {
        if (item != null) {
            ensureArguments().putString(KEY_ITEM, item);
        }
        return this;
    }

    /** Stores the text argument; ignored if null. */
    public final ScreenFragment setTextArg(String text) {
        if (text != null) {
            ensureArguments().putString(KEY_TEXT, text);
        }
        return this;
    }

    public final ScreenFragment setIndexArg(int index) {
        // Read into getIndex() only in onCreate(), so call this before that runs.
        ensureArguments().putInt(KEY_INDEX, index);
        return this;
    }

    /** Shows a message using a string resource. */
    public final void showMessageRes(int stringResId) {
        // Messages are dropped while the fragment is inactive.
        if (isActive()) {
            ToastUtils.showToastResource(getActivity(), stringResId);
        }
    }

    /** Shows a message using a string. */
    public final void showMessage(String text) {
        if (isActive()) {
            ToastUtils.showToastText(getActivity(), text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags decide the orientation computed in onCreateView() and onConfigurationChanged().
        tablet = AppInfo.getResources().getBoolean(ResourceIds.is_tablet);
        forcePortraitOnPhone = AppInfo.getResources().getBoolean(ResourceIds.force_portrait_on_phone);
        index = getIndexArg();

        // The same registration as in onResume(), without expanding the app bar or calling
        // Action.trackScreen.
        if (isTrackable()) {
            if (getTrackingName() != null) {
                ScreenNavigator.setPreviousScreen(this);
            }

            ScreenNavigator.setCurrentScreen(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = isTablet() || !forcePortraitOnPhone
                ? newConfig.orientation
                : Configuration.ORIENTATION_PORTRAIT;
    }

    /** Returns the screen that is currently active in the ToolbarActivity. */
    public final ScreenFragment getTopScreen() {
        // Null while this fragment is inactive.
        return isActive() ? getToolbarActivity().getCurrentScreen() : null;
    }

    /** Lets the screen handle a back press itself; returns true if it did. */
    public boolean hasContent() {
        // The default does not consume the back press.
        return false;
    }

    /** Scrolls the content back to its top; does nothing by default. */
    public void scrollToTop() {
    }

    /** Re-applies the layout margins that depend on the app bar; does nothing by default. */
    public void updateLayoutMargins() {
    }

    public boolean usesToolbar() {
        return true;
    }

    public boolean hidesToolbar() {
        return false;
    }

    public boolean isTrackable() {
        return true;
    }

    public boolean isCacheable() {
        return true;
    }

    /**
     * Returns the name that identifies this screen for tracking purposes. Tracking is enabled
     * if the returned name is not null.
     */
    public abstract String getTrackingName();

    /** Returns the screen that this fragment displays. */
    public abstract IScreen getScreen();

    /** Passes the event to the host ToolbarActivity. */
    public final void dispatchEvent(AppEvent event, Intent intent) {
        // Events are dropped while inactive or without a host.
        if (isActive() && getActivity() != null) {
            getToolbarActivity().dispatchEventWithIntent(event, intent);
        }
    }

    public final void dispatchEventToActivity(AppEvent event) {
        dispatchEvent(event, null);
    }

    public final void handleBackPress() {
        // Forwarded only while active and the activity is non-null.
        if (isActive() && getActivity() != null) {
            requireActivity().onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Any non-zero menu resource, including NO_RESOURCE, removes existing items before
        // inflating.
        if (clearsMenuOnCreate()) {
            menu.clear();
        }
        // Only positive ids are inflated.
        if (getMenuRes() > DEFAULT_RESOURCE) {
            menuInflater.inflate(getMenuRes(), menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    protected boolean clearsMenuOnCreate() {
        return getMenuRes() != DEFAULT_RESOURCE;
    }

    public final Bundle ensureArguments() {
        //noinspection ConstantConditions
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // While navigation is blocked, the transition uses an empty zero-duration Animation and
        // ends at once.
        if (ScreenNavigator.isNavigationBlocked()) {
            Animation animation = new Animation() {};
            animation.setDuration(0);
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public final void dispatchEvent(AppEvent event) {
        // Unlike dispatchEvent(AppEvent, Intent), this goes to this fragment's own handleEvent,
        // not to the host activity.
        dispatchEventWithIntent(event, null);
    }

    @Override
    public final void dispatchEventWithIntent(AppEvent event, Intent intent) {
        // Always posted to the main looper, so handleEvent runs on the main thread and after this
        // call returns, even when called from the main thread.
        ScreenFragment.createMainHandler().post(() -> handleEvent(event, intent));
    }

    /**
     * Ignores every event by default. Overrides pass unhandled events on to super.
     */
    protected synchronized void handleEvent(AppEvent event, Intent intent) {}

    protected final String getTrimmedText(TextView textView) {
        // A null view gives an empty string.
        return textView != null ? textView.getText().toString().trim() : "";
    }

    protected final void setTextStyle(TextView textView, int fontStyle) {
        TextStyleHelper.setTextStyle(textView, fontStyle);
    }

    protected final void applyTextStyles(TextView... textViews) {
        TextStyleHelper.applyTextStyles(textViews);
    }

    protected final Intent createIntent(Class<?> cls) {
        return new Intent(getActivity(), cls);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 99 with RESULT_OK is handled.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = ImageProvider.extractImageUri(data, getActivity());
            if (imageUri != null) {
                onImageReceived(imageUri);
            } else if (data == null || !TextUtils.equals(data.getAction(), "action_get_url_from_clipboard")) {
                DialogHelper.showImageLoadError(getActivity());
            }
        }
    }

    public void onImageReceived(Uri imageUri) {

    }

    @Override
    public void onRefresh() {}

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {}

    /** Pager adapter that ignores IllegalStateException thrown while destroying an item. */
    public abstract class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter() {
            super(ScreenFragment.this.getChildFragmentManager());
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only IllegalStateException is swallowed. Other exceptions still propagate.
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException e) {
                AppLogger.logErrorThrowable(e);
            }
        }
    }
}
