/*
 * Hosts one detail fragment under a collapsing app bar and keeps the bar's height in step with
 * image heights that events report per item. restoreDrawerItem builds the fragment from the launch
 * intent's text and item extras and decides whether items are keyed by long id or by string.
 * onAppEvent then reads the same extras to cache heights and resize the bar for the shown item.
 * Toolbar scrims are sized after layout, the bottom one from the title layout read by reflection,
 * and app bar offsets are stored and forwarded to the fragment while the activity is resumed.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import app.res.core.ids.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds2;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.fragment.Detail;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.CustomTabsHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

/**
 * Activity hosting a single detail screen below a collapsing app bar.
 */
public abstract class DetailActivity extends DrawerActivity implements AppBarLayout
    .OnOffsetChangedListener {

  /**
   * 16 dp in pixels, for example 32 at density 2; added below the expanded title when sizing the
   * bottom scrim.
   */
  private final int marginPx = (int) (16 * AppInfo.getResources().getDisplayMetrics().density);
  /**
   * Image heights from events with a positive index extra, keyed by numeric item id; the map below
   * does the same for string keys, and useStringKeys picks which is used.
   */
  private final LongSparseArray<Integer> scrollPositions = new LongSparseArray<>();
  private final Map<String,Integer> scrollPositionsByKey = new HashMap<>();
  private CollapsingToolbarLayout collapsingToolbar;
  private String text;
  /**
   * Last app bar offset: AppBarLayout reports 0 when fully expanded and negative values as it
   * collapses.
   */
  private int verticalOffset;
  private View container;
  private View coordinatorLayout;
  private ViewGroup.MarginLayoutParams containerParams;
  private AppBarLayout appBarLayout;
  private StaticLayout titleLayout;
  private View toolbarScrimTop;
  private View toolbarScrimBottom;
  /**
   * Set in restoreDrawerItem: false for a positive long item id, true for a string item key only,
   * and left false when neither extra is present.
   */
  private boolean useStringKeys;
  private Detail detailFragment;

  // Reads the title layout from the collapsing toolbar's private text helper.
  private void loadTitleLayout() {
    try {
      Field f = CollapsingToolbarLayout.class.getDeclaredField("mCollapsingTextHelper");
      Field f2 = Class.forName("net.opacapp.multilinecollapsingtoolbar.CollapsingTextHelper")
          .getDeclaredField("mTextLayout");
      f.setAccessible(true);
      f2.setAccessible(true);
      titleLayout =(StaticLayout)f2.get(f.get(getCollapsingToolbar()));
    } catch ( Exception e) {
      AppLogger.logErrorThrowable(e);
    }
  }

  @Override
  protected int getLayoutResId() {
    return LayoutIds.activity_detail;
  }

  @Override
  protected synchronized void onAppEvent(AppEvent appEvent, Intent intent) {
    // CHECK_DRAWER_ITEM stops here. DETAIL_SELECTED selects the item and IMAGE_LOADED skips that
    // step, then both go on to the height handling below. Every other event goes only to the
    // detail fragment and the superclass.
    switch (appEvent) {
      case CHECK_DRAWER_ITEM:
        // Don't forward to Detail.
        return;
      case DETAIL_SELECTED:
        if (useStringKeys) {
          selectItemByKey(intent.getStringExtra("text"), intent.getStringExtra
              ("item"));
        } else {
          selectItem(intent.getStringExtra("text"), intent.getLongExtra("item", 0));
        }
        break;
      case IMAGE_LOADED:
        break;
      default:
        getDetail().dispatchEventWithIntent(appEvent, intent);
        super.onAppEvent(appEvent, intent);
        return;
    }
    // Cache the image height reported for the item.
    Integer index = intent.getIntExtra("index", 0);
    // An index of 0, which is also the value when the extra is absent, leaves the cache untouched.
    if (index > 0) {
      if (useStringKeys) {
        scrollPositionsByKey.put(intent.getStringExtra("item"), index);
      } else {
        scrollPositions.put(intent.getLongExtra("item", 0), index);
      }
    }
    if (getCollapsingToolbar() == null || getDetail() == null) {
      return;
    }
    // Apply the height only if the event belongs to the shown item.
    if (useStringKeys ? TextUtils.equals(getDetail().getText(), intent.getStringExtra("item"))
        : getDetail().getItemId() == intent.getLongExtra("item", 0)) {
      // Restore image height.
      Integer height = useStringKeys ? scrollPositionsByKey.get(intent.getStringExtra("item")) :
          scrollPositions.get(intent.getLongExtra("item", 0));
      if (height == null) {
        height = getDefaultImageMinHeight();
      }
      appBarLayout.getLayoutParams().height = height;
      // Moves the container up by the bar height plus the top inset: height 600 and inset 72 give
      // a top margin of -672.
      containerParams.topMargin = -height - getTopInset();
      getContainerView().requestLayout();
      onOffsetChanged(appBarLayout, getToolbarOffset());
    }
  }

  /**
   * Top inset of the content, the status bar height.
   */
  protected int getTopInset() {
    return AppInfo.getStatusBarHeight();
  }

  protected final Detail getDetail() {
    return detailFragment;
  }

  @Override
  protected void initScreens() {

    coordinatorLayout = findViewById(ResourceIds2.coordinatorLayout);

    appBarLayout = findViewById(ResourceIds2.appBarLayout);

    new ViewBinder<CollapsingToolbarLayout>(this) {
      @Override
      public int getViewId() {
        return ResourceIds2.collapsingToolbarLayout;
      }

      @Override
      public void bindView(CollapsingToolbarLayout view) {
        collapsingToolbar = view;

        if (getToolbarColor() > 0) {
          getCollapsingToolbar().setCollapsedTitleTextColor(AppInfo.getColor(getToolbarColor()));
        }
      }
    };

    container = findViewById(ResourceIds2.container);
    containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

    text = getIntent().getStringExtra("text");

    new ViewBinder<View>(this) {
      @Override
      public int getViewId() {
        return ResourceIds2.toolbarScrimTop;
      }

      @Override
      public void bindView(View view) {
        toolbarScrimTop = view;

        // After layout, the scrim height is the action bar size plus the toolbar top, plus one
        // more action bar size when shouldOffsetScrim is true: 168 and 72 give 240, then 408.
        new OneShotLayoutListener(getToolbar()) {


          @Override
          protected boolean shouldHandleLayout() {
            return getToolbar().getHeight() > 0;
          }

          @Override
          protected void runOnLayout() {
            getToolbarScrimTop().getLayoutParams().height = ToolbarActivity
                .getActionBarSize() + getToolbar().getTop();

            if (shouldOffsetScrim()) {
              getToolbarScrimTop().getLayoutParams().height += ToolbarActivity
                  .getActionBarSize();
            }
          }
        };
      }
    };

    new ViewBinder<View>(this) {
      @Override
      public int getViewId() {
        return ResourceIds2.toolbarScrimBottom;
      }

      @Override
      public void bindView(View view) {
        toolbarScrimBottom = view;
      }
    };

    // Make status bar color match navigation view.
    if (collapsingToolbar != null) {
      // Adds a view as tall as the status bar to the navigation view, with the inset drawable
      // copied by reflection; if the read fails, the view is still added, without a background.
      int statusBarHeight = AppInfo.getStatusBarHeight();
      if (statusBarHeight > 0) {
        View v = new View(this);
        v.setLayoutParams(new ViewGroup.LayoutParams(-1, statusBarHeight));
        try {
          Field f = ScrimInsetsFrameLayout.class.getDeclaredField("insetForeground");
          f.setAccessible(true);
          v.setBackground((Drawable) f.get(getNavigationView()));
        } catch (Exception e) {
          AppLogger.logErrorThrowable(e);
        }
        getNavigationView().addView(v);
      }
    }
  }

  @Override
  protected boolean canLockDrawer() {
    return false;
  }

  protected void onDetailFragmentReady(ScreenFragment fragment) {

  }

  /**
   * The created fragment must be a Detail, because restoreDrawerItem casts it.
   */
  protected abstract IScreen createDetail(String id);

  /**
   * Sizes the bottom scrim to the expanded title once its layout is available.
   */
  protected final void updateTitleHeight() {
    // The height is title height plus expanded bottom margin plus marginPx: 120 + 48 + 32 gives
    // 200.
    runWhenTitleReady(() -> {
      getToolbarScrimBottom().getLayoutParams().height = titleLayout.getHeight() + getCollapsingToolbar()
              .getExpandedTitleMarginBottom() + marginPx;
      getToolbarScrimBottom().requestLayout();
    });
  }

  protected void selectItem(String text, long itemId) {

  }

  protected void selectItemByKey(String text, String itemId) {

  }

  protected final CollapsingToolbarLayout getCollapsingToolbar() {
    return collapsingToolbar;
  }

  protected final String getText() {
    return text;
  }

  protected int getDefaultImageMinHeight() {
    return AppInfo.getResources().getDimensionPixelSize(DimenIds
        .detail_image_min_height);
  }

  protected final View getToolbarScrimBottom() {
    return toolbarScrimBottom;
  }

  protected final View getToolbarScrimTop() {
    return toolbarScrimTop;
  }

  @Override
  public void onBackPressed() {

    // Back is consumed when the resolver intercepts it or the detail reports content.
    if ((Config.onBackResolver != null && Config.onBackResolver.shouldInterceptBack()) ||
        getDetail().hasContent()) {
      return;
    }

    super.onBackPressed();
  }

  @Override
  protected boolean isAtRootScreen() {
    return false;
  }

  @Override
  public void onMultiWindowModeChanged(boolean isMultiWindow) {
    super.onMultiWindowModeChanged(isMultiWindow);
    // Any change of multi-window mode closes this activity.
    finish();
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    this.verticalOffset = verticalOffset;
    if (getDetail() != null) {
      getDetail().onOffsetChanged(appBarLayout, verticalOffset);
    }
  }

  @Override
  protected void onPause() {
    // appBarLayout is set only in initScreens, hence the null checks here and in onResume.
    if (appBarLayout != null) {
      appBarLayout.removeOnOffsetChangedListener(this);
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (appBarLayout != null) {
      appBarLayout.addOnOffsetChangedListener(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Bound in onStart and unbound in onStop, so the binding lasts only while the activity is
    // visible.
    CustomTabsHelper.bindCustomTabsService(this);
  }

  @Override
  protected void onStop() {
    CustomTabsHelper.unbindCustomTabsService(this);
    super.onStop();
  }

  protected boolean shouldOffsetScrim() {
    return true;
  }

  @Override
  protected boolean hasDrawerIndicator() {
    return false;
  }

  @Override
  public int getToolbarOffset() {
    return verticalOffset;
  }

  @Override
  public int getBottomOffset() {
    // Action bar size plus the non-positive offset: 168 and -100 give 68.
    return getActionBarSize() + getToolbarOffset();
  }

  @Override
  public View getContainerView() {
    return coordinatorLayout;
  }

  @Override
  protected void showFragment(ScreenFragment content, Point touchPoint) {
  }

  @Override
  protected void openScreen(ScreenFragment fragment, Point point) {
  }

  @Override
  protected boolean onDrawerItemSelected(IDrawerItem item, Point touchedPoint) {
    // The item's intent targets Config.activityClass in a new, cleared task, and this activity
    // finishes.
    startActivity(item.toIntent().setClass(this, Config.activityClass)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    finish();
    return true;
  }

  @Override
  protected IDrawerItem getDefaultDrawerItem() {
    return null;
  }

  @Override
  protected void restoreDrawerItem(Bundle instance) {
    // A positive long item id takes precedence over a string key. onDetailFragmentReady runs
    // before the fragment is stored and added to the container.
    ScreenFragment detail = createDetail(text).create().setTextArg(text);
    final long id = getIntent().getLongExtra("item", 0);
    if (id > 0) {
      useStringKeys = false;
      detail.setItemId(id);
    } else {
      String itemKey = getIntent().getStringExtra("item");
      if (itemKey != null) {
        useStringKeys = true;
        detail.setItemArg(itemKey);
      }
    }
    onDetailFragmentReady(detail);
    detailFragment = (Detail) detail;
    addScreen(detail, ResourceIds2.container);
  }

  /**
   * If the title layout can't be read yet, a layout listener reads it again at each check and runs
   * the task once it is found.
   */
  private void runWhenTitleReady(Runnable runnable) {
    loadTitleLayout();
    if (titleLayout != null) {
      runnable.run();
    } else {
      new OneShotLayoutListener(getCollapsingToolbar()) {
        @Override
        protected boolean shouldHandleLayout() {
          loadTitleLayout();
          return titleLayout != null;
        }

        @Override
        protected void runOnLayout() {
          runnable.run();
        }
      };
    }
  }

}
