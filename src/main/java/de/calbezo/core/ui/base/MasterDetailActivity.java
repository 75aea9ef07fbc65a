/*
 * Extends the drawer activity with a master pane and, on master-detail layouts (tablets by
 * default), a side pane filled from the current Master fragment's detail screen. Screen changes
 * run through showScreen and replaceScreen, which swap the master fragment and drop any detail
 * fragment. When a point is given, the swap is hidden behind a circular reveal of a foreground
 * sheet, and ScreenNavigator navigation stays suspended until the new content is revealed. App
 * events such as LOAD_DETAILS decide whether details appear in the side pane or in a separate
 * DetailActivity in portrait. While the activity is resumed, the app bar offset is forwarded to
 * both panes.
 */
package de.calbezo.core.ui.base;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import app.res.ResourceIds2;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.ui.fragment.Detail;
import de.calbezo.core.ui.fragment.Master;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.fragment.Transition;
import de.calbezo.core.ui.util.AnimationEndListener;

public abstract class MasterDetailActivity extends DrawerActivity implements AppBarLayout.OnOffsetChangedListener {
	protected static final int UNSET_INDEX = -3;

	@Override
	public final boolean isBrandingEnabled() {
		// Branding is allowed only when the visible panes span the full display width: the master
		// pane alone in portrait, or master plus detail in landscape. For example, 1200 + 600 on a
		// 1920 pixel wide display is false, and a zero width before layout is always false.
		int width = getMasterContainer().getWidth();
		if (isLandscape()) {
			width += getDetailContainer().getWidth();
		}
		return width > 0 && width == AppInfo.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * masterFragment is the current screen when it is a Master; detailFragment is the fragment in
	 * the side pane, or null when none is shown.
	 */
	protected Master masterFragment;
	protected Detail detailFragment;

	private View detailContainer;
	private View masterContainer;
	private View detailContainerView;
	private View detailShadowToolbar;
	private View detailShadowDivider;
	private View foregroundSheet;
	View backgroundSheet;
	private CoordinatorLayout coordinatorLayout;

	@Override
	protected void initScreens() {
		// On single-pane layouts detailContainer points at the master container, so the closing
		// reveal in animateReveal runs over the master pane, and the side-pane views stay null.
		this.masterContainer = findViewById(ResourceIds2.masterContainer);
		if (isMasterDetailLayout()) {
			this.detailContainer = findViewById(ResourceIds2.masterDetailContainer);
			this.detailContainerView = findViewById(ResourceIds2.detailContainer);
			this.detailShadowToolbar = findViewById(ResourceIds2.detailShadowToolbar);
			this.detailShadowDivider = findViewById(ResourceIds2.detailShadowDivider);
		} else {
			this.detailContainer = masterContainer;
		}
		this.foregroundSheet = findViewById(ResourceIds2.foregroundSheet);
		this.backgroundSheet = findViewById(ResourceIds2.backgroundSheet);
		this.coordinatorLayout = findViewById(ResourceIds2.coordinatorLayout);
	}

	@Override
	public Point getOffsetPoint(int sx) {
		// The y coordinate sits half an action bar above the top, shifted by the current app bar
		// offset; e.g. a 168 pixel bar with offset -40 gives y = -84 - 40 = -124.
		return new Point(sx, -getActionBarSize() / 2 + getToolbarOffset());
	}

	/**
	 * Returns the side pane view itself, which is null on single-pane layouts; the field
	 * detailContainer is a different view that serves as the reveal target.
	 */
	protected final View getDetailContainer() {
		return detailContainerView;
	}

	protected final View getMasterContainer() {
		return masterContainer;
	}

	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();
		// While ScreenNavigator is popping, the master is left alone. Otherwise it is re-read from
		// the current screen and any detail fragment is dropped.
		if (ScreenNavigator.isNotPopping()) {
			updateMasterFragment(true);
		}
	}

	/**
	 * Lays out the panes again after a configuration change.
	 */
	protected void updateLayout() {
		this.masterContainer.requestLayout();
	}

	protected boolean isMasterDetailLayout() {
		return isTablet();
	}

	protected void updateDetailVisibility() {
		if (getDetailContainer() != null) {
			View view = getDetailContainer();
			int i;
			// The side pane is visible only in landscape and only when the master offers a detail
			// screen; in portrait, showDetail opens details in their own activity instead.
			if (isLandscape() && this.masterFragment != null && this.masterFragment.getDetailScreen() != null) {
				i = View.VISIBLE;
			} else {
				i = View.GONE;
			}
			view.setVisibility(i);
		}
	}

	@Override
	public void onBackPressed() {
		// An installed onBackResolver may swallow the press. Next, a visible side pane whose
		// detail has content keeps it, and then a master with content keeps it. Only after that is
		// back handled: directly below API 21 or at the root, otherwise behind a reveal from the
		// bottom centre of the window, unless the current screen has content.
		if (Config.onBackResolver == null || !Config.onBackResolver.shouldInterceptBack()) {
			if (getDetailContainer() == null || getDetailContainer().getVisibility() == View.GONE || this.detailFragment == null || !this.detailFragment.hasContent()) {
				if (this.masterFragment == null || !this.masterFragment.hasContent()) {
					if (Build.VERSION.SDK_INT < 21 || getSupportFragmentManager().getBackStackEntryCount() == 0) {
						super.onBackPressed();
						return;
					} else if (getCurrentScreen() == null || !getCurrentScreen().hasContent()) {
						animateReveal(new Point(getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight()), new Runnable() {
							public void run() {
								MasterDetailActivity.super.onBackPressed();
							}
						});
						return;
					} else {
						return;
					}
				}
				return;
			}
			return;
		}
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change the panes relayout, side pane visibility is recomputed
		// while in the foreground, and on master-detail layouts the master is asked to reload
		// details.
		updateLayout();
		if (isInForeground()) {
			updateDetailVisibility();
		}
		if (this.masterFragment != null && isMasterDetailLayout()) {
			this.masterFragment.dispatchEvent(AppEvent.LOAD_DETAILS);
		}
	}

	private int verticalOffset;

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Stored so that getToolbarOffset, getBottomOffset and getOffsetPoint follow the
		// collapsing bar; AppBarLayout reports 0 when fully expanded and negative values as it
		// collapses.
		this.verticalOffset = verticalOffset;
		if (this.masterFragment != null) {
			this.masterFragment.onOffsetChanged(appBarLayout, verticalOffset);
		}
		if (this.detailFragment != null) {
			this.detailFragment.onOffsetChanged(appBarLayout, verticalOffset);
		}
	}

	@Override
	protected void onPause() {
		// The listener is registered only between onResume and onPause, so offsets are not tracked
		// while paused.
		getAppBarLayout().removeOnOffsetChangedListener(this);
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Re-reads the master without forcing, which keeps an unchanged detail pane, then releases
		// navigation in case a reveal left it suspended.
		updateMasterFragment(false);
		ScreenNavigator.resumeNavigation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAppBarLayout().addOnOffsetChangedListener(this);
	}

	@Override
	public boolean onBackRequested() {
		// From API 21 the up action is deferred until a reveal from the toolbar start (x = half an
		// action bar) has covered the screen, and false is returned at once.
		if (Build.VERSION.SDK_INT < 21) {
			return super.onBackRequested();
		}
		animateReveal(getOffsetPoint(getActionBarSize() / 2), new Runnable() {
			public void run() {
				MasterDetailActivity.super.onBackRequested();
			}
		});
		return false;
	}

	protected boolean isSplitMode() {
		// In split mode a detail item is identified by its string "item" extra; otherwise it is
		// identified by a long id.
		return false;
	}

	@Override
	public int getToolbarOffset() {
		return this.verticalOffset;
	}

	@Override
	public int getBottomOffset() {
		// Action bar height plus the app bar offset; a fully collapsed 168 pixel bar (offset -168)
		// gives 0.
		return getActionBarSize() + getToolbarOffset();
	}

	@Override
	public View getContainerView() {
		return this.coordinatorLayout;
	}

	@TargetApi(21)
	private static void startCircularReveal(View view, Point p, Animator.AnimatorListener listener) {
		try {
			// The view is made visible first, so the reveal has something to show.
			view.setVisibility(View.VISIBLE);
			DisplayMetrics metrics = view.getResources().getDisplayMetrics();
			// The end radius is the display's height plus its width, which is never smaller than
			// the distance from any on-screen point to the farthest corner, so the view ends fully
			// covered. Any failure is logged rather than thrown.
			Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, p.x, p.y, 0, metrics.heightPixels + metrics.widthPixels);
			circularReveal.setDuration((long) view.getResources().getInteger(android.R.integer.config_shortAnimTime));
			if (listener != null) {
				circularReveal.addListener(listener);
			}
			circularReveal.start();
		} catch (Exception e1) {
			AppLogger.logErrorThrowable(e1);
		}
	}

	@Override
	protected synchronized void onAppEvent(AppEvent event, Intent extras) {
		String text = null;
		switch (event) {
		// Account and drawer events go straight to the drawer activity and are not forwarded to
		// the detail pane or to other activities.
		case PUSH_DISABLED:
		case CHECK_DRAWER_ITEM:
		case UPDATE_USER:
		case LOGOUT:
		case LOGIN:
			super.onAppEvent(event, extras);
			return;
		case LOAD_DETAILS:
			// Without a detail screen, the side fragment is removed. In the foreground, a "text"
			// extra selects details by text plus "item"; without text, a landscape master handles
			// the event itself. In the background, the event is kept as pending together with its
			// extras.
			updateDetailVisibility();
			if (this.masterFragment == null || this.masterFragment.getDetailScreen() == null) {
				if (this.detailFragment != null) {
					removeFragment((Fragment) this.detailFragment);
					this.detailFragment = null;
				}
			} else if (isInForeground()) {
				if (extras != null) {
					text = extras.getStringExtra("text");
				}
				if (text != null) {
					if (isSplitMode()) {
						showDetail(text, extras.getStringExtra("item"), 0);
						return;
					} else {
						showDetail(text, null, extras.getLongExtra("item", 0));
						return;
					}
				} else if (this.masterFragment != null && isLandscape()) {
					this.masterFragment.dispatchEventWithIntent(event, extras);
					return;
				} else {
					return;
				}
			} else {
				event.setPending(extras);
				return;
			}
			return;
		case SELECT_DETAIL:
			if (this.detailFragment != null) {
				// Expects non-null extras; a missing index passes -1.
				this.detailFragment.selectIndex(extras.getIntExtra("index", -1));
				return;
			} else {
				return;
			}
		case CONTENT_LOADED:
		case CONTENT_REFRESHED:
			// Both panes receive load and refresh events.
			if (this.masterFragment != null) {
				this.masterFragment.dispatchEventWithIntent(event, extras);
			}
			if (this.detailFragment != null) {
				this.detailFragment.dispatchEventWithIntent(event, extras);
				return;
			}
			return;
		case REFRESH_PAGE:
			// With a master present, the event stops here after the options menu is rebuilt;
			// without one, it falls through to the default branch.
			if (this.masterFragment != null) {
				this.masterFragment.dispatchEventWithIntent(event, extras);
				invalidateOptionsMenu();
				return;
			}
		default:
			// Other events go to the drawer activity, then to the detail pane, and are re-posted
			// to the current activity when another toolbar activity is in front.
			super.onAppEvent(event, extras);
			if (this.detailFragment != null) {
				this.detailFragment.dispatchEventWithIntent(event, extras);
			}
			if (ScreenNavigator.getToolbarActivity() != this) {
				event.postToCurrentActivity(extras);
			}
			return;
		}
	}

	protected final void showScreenSafely(ScreenFragment screen, Point point) {
		// Ignored while in the background. Otherwise the drawer is closed, the back stack popped,
		// and the screen shown with forceDetail set, so the old master fragment is not removed.
		if (isInForeground()) {
			handleBack();
			showScreen(screen, point, true, true);
		}
	}

	@Override
	protected void showFragment(ScreenFragment screen, Point point) {
		// The return to the root is animated only from API 21, with a point and with a current
		// screen; otherwise the pop happens immediately and without a point.
		if (point == null || Build.VERSION.SDK_INT < 21 || ScreenNavigator.getCurrentScreen() == null) {
			super.showFragment(screen, null);
		} else {
			animateReveal(point, new Runnable() {
				public void run() {
					MasterDetailActivity.super.showFragment(screen, point);
				}
			});
		}
	}

	protected final void showScreenAt(ScreenFragment screen, Point point, boolean posting) {
		// posting is passed as forceDetail, so the existing master is not removed, and the back
		// stack is not popped.
		showScreen(screen, point, posting, false);
	}

	private void showScreen(final ScreenFragment screen, final Point point, final boolean forceDetail, final boolean popBackStackSafely) {
		// animate is true only inside the reveal callback, so replaceScreen adds a fade only when
		// no reveal covers the change.
		if (point == null || Build.VERSION.SDK_INT < 21 || ScreenNavigator.getCurrentScreen() == null) {
			replaceScreen(screen, forceDetail, popBackStackSafely, false);
		} else {
			animateReveal(point, new Runnable() {
				public void run() {
					MasterDetailActivity.this.replaceScreen(screen, forceDetail, popBackStackSafely, true);
				}
			});
		}
	}

	private void updateMasterFragment(boolean force) {
		ScreenFragment fragment = null;
		// Only a Master counts; any other current screen leaves masterFragment null.
		if (getCurrentScreen() != null && (getCurrentScreen() instanceof Master)) {
			fragment = getCurrentScreen();
		}
		// A forced call or a changed master drops the detail fragment. Afterwards, in landscape, a
		// master that has a detail screen but no detail fragment is asked to load its details.
		if (force || this.masterFragment != fragment) {
			this.masterFragment = (Master) fragment;
			if (this.detailFragment != null) {
				removeFragment((Fragment) this.detailFragment);
				this.detailFragment = null;
			}
		}
		if (this.masterFragment != null && this.detailFragment == null && this.masterFragment.getDetailScreen() != null && isLandscape()) {
			this.masterFragment.dispatchEvent(AppEvent.LOAD_DETAILS);
		}
		updateDetailVisibility();
	}

	private void replaceScreen(ScreenFragment screen, boolean forceDetail, boolean popBackStackSafely, boolean animate) {
		// The stack is popped before fragments are removed, and the master reference is switched
		// before updateDetailVisibility and LOAD_DETAILS read it; the new screen is committed
		// last.
		if (popBackStackSafely) {
			ScreenNavigator.popBackStackSafely(getSupportFragmentManager(), true);
		}
		if (!forceDetail && this.masterFragment != null) {
			removeFragment((Fragment) this.masterFragment);
		}
		this.masterFragment = screen instanceof Master ? (Master) screen : null;
		if (this.detailFragment != null) {
			removeFragment((Fragment) this.detailFragment);
			this.detailFragment = null;
		}
		updateDetailVisibility();
		if (this.masterFragment != null && isLandscape()) {
			this.masterFragment.dispatchEvent(AppEvent.LOAD_DETAILS);
		}
		// the reveal animation already covers the change, so only fade when not animated
		Transition transition = null;
		if (!animate) {
			transition = Transition.FADE;
		}
		commitScreen(screen, ResourceIds2.masterContainer, transition, forceDetail);
	}

	@Override
	protected void openScreen(ScreenFragment fragment, Point origin) {
		// Drawer selections replace the master and pop the back stack, with a reveal when an
		// origin point is given.
		showScreen(fragment, origin, false, true);
	}

	/**
	 * Returns the activity that shows details in portrait for the given text, or null to start
	 * none.
	 */
	protected abstract Class<? extends DetailActivity> getDetailActivityClass(String str);

	private void animateReveal(final Point point, final Runnable action) {
		// The request is dropped entirely while navigation is blocked, so action never runs.
		// Otherwise navigation stays suspended from the start of the covering reveal until 10 ms
		// after action has run. At that point the background sheet is shown, the foreground sheet
		// hidden, and detailContainer revealed from the same point.
		if (ScreenNavigator.isNavigationBlocked()) {
			return;
		}
		ScreenNavigator.suspendNavigation();
		startCircularReveal(this.foregroundSheet, point, new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				action.run();
				ToolbarActivity.getMainHandler().postDelayed(() -> {
					ScreenNavigator.resumeNavigation();
					MasterDetailActivity.this.backgroundSheet.setVisibility(View.VISIBLE);
					MasterDetailActivity.this.foregroundSheet.setVisibility(View.GONE);
					MasterDetailActivity.startCircularReveal(MasterDetailActivity.this.detailContainer, point, new HideOnAnimationEndListener(MasterDetailActivity.this));
				}, 10L);
			}
		});
	}

	private void showDetail(String text, String itemText, long itemId) {
		if (isMasterDetailLayout()) {
			// A new detail fragment is created only when there is none or the master's detail
			// screen has changed; otherwise the existing one just receives the new text and
			// selection. Callers reach this only with a master that has a detail screen.
			if (this.detailFragment == null || this.detailFragment.getScreen() != this.masterFragment.getDetailScreen()) {
				ScreenFragment f = this.masterFragment.getDetailScreen().create().setTextArg(text);
				if (itemText != null) {
					f.setItemArg(itemText);
				} else {
					f.setItemId(itemId);
				}
				this.detailFragment = (Detail) f;
				addScreenWithTransition(f, ResourceIds2.detailContainer, Transition.FADE);
				// The shadows are raised above the newly added fragment view so they stay on top.
				if (this.detailShadowToolbar != null) {
					this.detailShadowToolbar.bringToFront();
				}
				if (this.detailShadowDivider != null) {
					this.detailShadowDivider.bringToFront();
				}
			} else {
				this.detailFragment.updateText(text);
				if (itemText != null) {
					this.detailFragment.selectText(itemText);
				} else {
					this.detailFragment.selectItemId(itemId);
				}
			}
		}
		// In portrait a separate detail activity is started even on master-detail layouts. The
		// item goes under the same "item" key, as a string or as a long.
		if (!isLandscape() && isInForeground()) {
			Class<? extends DetailActivity> cls = getDetailActivityClass(text);
			if (cls != null) {
				// 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP
				Intent intent = createIntent(cls).addFlags(536870912).putExtra("text", text);
				if (itemText != null) {
					intent.putExtra("item", itemText);
				} else {
					intent.putExtra("item", itemId);
				}
				// Subclasses can adjust the intent here before it is started.
				onDetailIntent(intent);
				startActivity(intent);
			}
		}
	}

	protected void onDetailIntent(Intent intent) {
	}
}
