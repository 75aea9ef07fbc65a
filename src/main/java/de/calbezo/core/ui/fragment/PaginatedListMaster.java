package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection is kept as an adapter position. Callers pass and receive data positions, converted
 * through toDataPosition and toAdapterPosition.
 */
public abstract class PaginatedListMaster<T> extends PaginatedListFragment<T> implements Master {
   // Deferred load/preload requests (items not ready yet)
   private boolean configChanged;
   private boolean pendingLoad;
   private boolean pendingPreload;
   // Selection
   private int selectedIndex;
   /**
    * Set by a landscape click so that the next selectAt call is ignored exactly once.
    */
   private boolean skipNextSelect;

   /** Resolve a deferred load/preload request once items are available. */
   private void flushPendingLoad() {
      if (!getItems().isEmpty()) {
         // A load takes precedence. If both flags are set, the preload stays pending until the
         // next flush.
         if (pendingLoad) {
            pendingLoad = false;
            showSelectedDetails(true, null);
         } else if (pendingPreload) {
            pendingPreload = false;
            showSelectedDetails(false, null);
         }
      }
   }

   /** Current selection in data positions */
   protected final int getAdjustedIndex() {
      return toDataPosition(selectedIndex);
   }

   /** Current selection in adapter positions */
   protected final int getSelectedIndex() {
      return selectedIndex;
   }

   /** Whether a detail load waits for items */
   public final boolean pendingLoad() {
      return pendingLoad;
   }

   /** Whether the next selectAt call is ignored */
   public final boolean skipNextSelect() {
      return skipNextSelect;
   }

   /** Select the default index (eg after reload) */
   public void selectDefault() {
      selectItem(getDefaultIndex());
   }

   @Override
   public synchronized void setItems(List<T> items) {
      if (items == null) {
         items = new ArrayList<>();
      }
      // Falls back to the default item when the list goes from empty to non-empty, or when the old
      // selection lies past the new end. Example: with data index 5 selected and 5 new items, the
      // default is selected.
      boolean selectDefault = getItems().isEmpty() && !items.isEmpty();
      if (selectDefault || items.size() <= getAdjustedIndex()) {
         // Select default item instead
         selectDefault();
      }
      // The default is selected while the old items are still installed. Deferred requests are
      // only resolved afterwards.
      super.setItems(items);
      // Can now resolve any deferred load/preload requests
      flushPendingLoad();
   }

   @Override
   protected void initViews(View view) {
      super.initViews(view);
      if (isTablet() && isHighlightEnabled()) {
         getRecyclerView().addItemDecoration(new HighlightDecoration());
      }
      // Can now resolve any deferred load/preload requests
      flushPendingLoad();
   }

   @Override
   protected synchronized void handleEvent(AppEvent event, Intent intent) {
      switch (event) {
         case LOAD_DETAILS:
            requestDetails(true);
            break;
         case PRELOAD_DETAILS:
            requestDetails(false);
            break;
         case SELECT_DETAIL:
            // A missing extra yields -1, which notifySelectDetail ignores. The detail screen is
            // only notified in portrait.
            selectAt(intent.getIntExtra("index", -1), !isLandscape());
            break;
         case CONTENT_REFRESHED:
         case CONTENT_LOADED:
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
               onContentLoaded(intent);
            }
            break;
         default:
            super.handleEvent(event, intent);
            break;
      }
   }

   /**
    * Request detail page load/preload (deferred if items not available yet)
    *
    * @param load {@code true} = load details, {@code false} = preload details
    */
   protected final void requestDetails(boolean load) {
      // Requests made while inactive or without items are remembered. They are resolved by
      // setItems or initViews.
      if (!isActive() || getItems().isEmpty()) {
         if (load) {
            pendingLoad = true;
         } else {
            pendingPreload = true;
         }
      } else {
         showSelectedDetails(load, null);
      }
   }

   @Override
   public void onConfigurationChanged(Configuration config) {
      super.onConfigurationChanged(config);
      // Force scrolling on the next selection
      configChanged = true;
      // A pending skip from before the change must not swallow the first selection afterwards.
      skipNextSelect = false;
      if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
         getAdapter().notifyItemChanged(getSelectedIndex());
      }
      getPagingItemCount();
   }

   @Override
   protected T removeItem(int index) {
      // Adjust the selection when an item is removed
      if (toAdapterPosition(index) <= selectedIndex) {
         --selectedIndex;
      }
      return super.removeItem(index);
   }

   /**
    * Check if item is selected?
    *
    * @param index Index to check
    */
   protected final boolean isSelected(int index) {
      return index == getAdjustedIndex();
   }

   /**
    * Select item/page at specific index
    *
    * @param index Index (0-based)
    */
   protected final void selectItem(int index) {
      selectAt(index, true);
   }

   /**
    * Notify detail screen about selected item
    *
    * @param index Selected index
    */
   protected final void notifySelectDetail(int index) {
      // Only non-negative indexes are forwarded, and only while a detail screen exists and
      // isSameIndex holds.
      if (index > -1 && getDetailScreen() != null && isSameIndex()) {
         dispatchEvent(AppEvent.SELECT_DETAIL, new Intent().putExtra("index", index));
      }
   }

   @Override
   protected void onItemClick(View view, int index) {
      // Clicks on positions before the default index or past the last item are ignored.
      if (getDefaultIndex() <= index && index < getItems().size()) {
         if (isLandscape()) {
            skipNextSelect = true;
         }
         // Update selection offset and mark as selected
         applySelection(index, true);
         // NOTE: always load details here!!
         showSelectedDetails(true, view);
      }
   }

   /**
    * Select item at specific index
    *
    * @param index     Index to select
    * @param maybeLoad notify the detail screen about the selection if true
    */
   protected final void selectAt(int index, boolean maybeLoad) {
      if (skipNextSelect) {
         skipNextSelect = false;
         return;
      }

      // Remember selection and render accordingly
      applySelection(index, true);

      // The selection is always stored, even when the detail screen is not notified.
      if (maybeLoad && shouldSelect(index)) {
         notifySelectDetail(index);
      }

      // Check if another page has to be loaded
      maybeLoadNextPage(index);
   }

   /**
    * Apply selection which will also update the visual result
    *
    * @param index        New selection
    * @param scrollToItem Scroll to selected item on update?
    */
   protected final void applySelection(int index, boolean scrollToItem) {
      // index is a data position; selectedIndex becomes its adapter position.
      selectedIndex = toAdapterPosition(index);
      // Ensure item is in the view port
      if (scrollToItem && getRecyclerView() != null && index >= getDefaultIndex() && index < getItems().size()) {
         // Scroll required?
         if (getSelectedIndex() < getLinearLayoutManager().findFirstCompletelyVisibleItemPosition() || getSelectedIndex() >= getLinearLayoutManager().findLastCompletelyVisibleItemPosition()) {
            // Always use force scroll when configuration changed
            if (configChanged) {
               configChanged = false;
               getRecyclerView().scrollToPosition(getSelectedIndex());
            } else {
               // Smooth scroll
               getRecyclerView().smoothScrollToPosition(getSelectedIndex());
            }
         }
      }
      if (isLandscape() && isHighlightEnabled() && getRecyclerView() != null && !getRecyclerView().isComputingLayout()) {
         // Invalidate decoration view only if view is ready
         if (ViewCompat.isLaidOut(getRecyclerView())) {
            getRecyclerView().requestLayout();
         }
      }
   }

   /**
    * Notify detail screen about the selected items from this master list
    *
    * @param load Load (true) or preload (false)
    * @param view Item view (may be NULL)
    */
   public void showSelectedDetails(boolean load, View view) {
      // Ensure that the selection is still inside the list - this is necessary after an item has been removed
      if (getItems().size() <= getAdjustedIndex()) {
         selectedIndex = toAdapterPosition(getDefaultIndex());
      }

      // Remember selection and render accordingly
      int index = getAdjustedIndex();
      // Scrolls only after a configuration change; otherwise the stored selection is just
      // re-rendered.
      applySelection(index, configChanged);

      if (shouldSelect(index)) {
         notifySelectDetail(index);
      }

      Intent intent = createDetailIntent(index);
      // A preload only updates the selection and notifies the detail screen; it never dispatches
      // LOAD_DETAILS.
      if (load) {
         if (intent != null) {
            dispatchEvent(AppEvent.LOAD_DETAILS, intent);
         } else {
            onNoDetails();
         }
      }
   }

   @Override
   protected void addItem(int index, T item) {
      // Adjust the selection when an item is added
      if (toAdapterPosition(index) <= selectedIndex) {
         ++selectedIndex;
      }
      super.addItem(index, item);
   }

   @Override
   public synchronized void appendItems(List<T> items, boolean moreItems2Load) {
      super.appendItems(items, moreItems2Load);
      // Notify the details screen that additional items are available!
      if (getDetailScreen() != null && isSameIndex()) {
         // Sent only when the detail screen exists and isSameIndex holds.
         dispatchEventToActivity(AppEvent.REFRESH_DETAILS);
      }
   }

   // ===========================================================================
   // Template methods
   // ===========================================================================

   /**
    * Whether the detail screen is notified about the selection of the given item.
    *
    * @return True if item should be selected
    */
   protected boolean shouldSelect(int index) {
      return true;
   }

   /**
    * @return Default index to select. <em>Default value is {@code 0}</em>
    */
   protected int getDefaultIndex() {
      return 0;
   }

   /**
    * @return A highlight decoration view? <em>Default value is {@code false}</em>
    */
   protected boolean isHighlightEnabled() {
      return false;
   }

   /**
    * Called when details should be loaded but no detail intent is available
    */
   protected void onNoDetails() {
      // NOOP
   }

   /**
    * Get corner radius for item view. <em>Default value is {@code 0}</em> and draws a plain rectangle.
    *
    * @param view Selected item view
    * @return Corner radius
    */
   protected float getCornerRadius(View view) {
      return 0.0f;
   }

   /**
    * Handle loaded or refreshed content.
    *
    * @param intent Event data
    */
   protected abstract void onContentLoaded(Intent intent);

   /**
    * Create detail intent
    *
    * @param index Data index
    * @return Detail intent
    */
   protected abstract Intent createDetailIntent(int index);

   /**
    * Draws the highlight to indicate the selected item
    */
   private class HighlightDecoration extends RecyclerView.ItemDecoration {
      /**
       * Density is read once, when the decoration is created.
       */
      private final float density = AppInfo.getResources().getDisplayMetrics().density;
      private final Paint paint = new Paint();
      private final RectF bounds = new RectF();

      private HighlightDecoration() {
         paint.setColor(AppInfo.getColor(ColorResources.accent));
         // 32 of 255 gives about 12.5% opacity, so the row content stays visible through the
         // highlight.
         paint.setAlpha(32);
      }

      @Override
      public void onDrawOver(Canvas canvas, RecyclerView view, RecyclerView.State state) {
         // No support for portrait mode
         if (isLandscape()) {
            for (int i = 0; i < view.getChildCount(); i++) {
               final View child = view.getChildAt(i);
               int index = toDataPosition(view.getChildAdapterPosition(view.getChildAt(i))); // Convert to data index!
               // Children whose position falls outside the data range are skipped.
               if (-1 < index && index < getItems().size()) {
                  // Sub-class decides if this item is really selectable (not every item is)
                  final RecyclerScreenFragment.ItemViewHolder holder = (RecyclerScreenFragment.ItemViewHolder) view.getChildViewHolder(child);
                  // Highlight only clickable item!
                  if (holder.isClickable() && isSelected(index)) {
                     bounds.set(0, 0, 0, 0); // Reset bounds
                     bounds.left = child.getLeft() + bounds.left;
                     bounds.right = child.getLeft() + child.getWidth() - bounds.right;
                     // Translation is included so the highlight follows rows that are being
                     // animated.
                     bounds.top = child.getTop() + child.getTranslationY() + bounds.top;
                     bounds.bottom = child.getTop() + child.getTranslationY() + child.getHeight() - bounds.bottom;
                     float radius = getCornerRadius(child);
                     if (radius > 0.0F) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                           // Inset the rounded highlight on older API levels
                           bounds.left += 1 * density;
                           bounds.right -= 1 * density;
                           bounds.top += 2 * density;
                           bounds.bottom -= 1 * density;
                        }
                        canvas.drawRoundRect(bounds, radius, radius, paint);
                     } else {
                        canvas.drawRect(bounds, paint);
                     }
                  }
               }
            }
         }
      }
   }
}
