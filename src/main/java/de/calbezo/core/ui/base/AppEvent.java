/*
 * Each constant owns one queue in a shared concurrent map, which the static block fills for every
 * constant when the enum initializes, so PENDING.get never returns null for a constant. Posting
 * delivers straight to live activities and uses the queue only when no activity received the
 * event. A receiver later drains its queue with handlePending, which swaps in a fresh queue;
 * clearPendingEvents drops everything queued.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;

import de.calbezo.core.ui.fragment.ScreenFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Events for an activity. Events are stored in a queue, so not processed events are not lost.
 * This mechanism also works across activities, in cases where several activities need to receive
 * an event, but only one is visible.
 */
public enum AppEvent {

  ORIENTATION_CHANGE_LAYOUT_DONE,
  CHECK_DRAWER_ITEM,
  LOAD_DETAILS,
  PRELOAD_DETAILS,
  REFRESH_DETAILS,
  SELECT_DETAIL,
  SELECT_DETAIL_IN_MASTER,
  DETAIL_SELECTED,
  CONTENT_LOADED,
  CONTENT_REFRESHED,
  IMAGE_LOADED,
  REFRESH_FAVORITES,
  SEARCH_OPEN,
  SEARCH_SUBMIT,
  OPEN_COMMENTS,
  CLOSE_COMMENTS,
  SHOW_SCREEN,
  SHOW_PAGE,
  REFRESH_PAGE,
  SET_TAB_BAR_WIDTH,
  RESET_SCROLL,
  UPDATE_DEVICE,
  PUSH_DISABLED,
  PUSHED_POSTS_UPDATED,
  ICON_FONT_LOADED,
  LOGIN,
  LOGOUT,
  UPDATE_USER,
  HOME_CLICKED,
  UPDATE,
  SHOWCASE,
  REMOVE_ITEM,
  INDICATOR_COUNT_CHANGED,
  CASHED_OUT,
  NAVIGATION_DRAWER_CLOSED,
  ACTION_COLLAPSE_ATTEMPTED,
  CATEGORY_CHANGED,
  CATEGORY_ADDED,
  CATEGORY_REMOVED,
  FAVORITE_ADDED,
  FAVORITE_REMOVED,
  TOGGLE_VIEW,
  TOGGLED_VIEW;

  private static final Map<AppEvent, Queue<Intent>> PENDING = new ConcurrentHashMap<>();

  static {
    clearPendingEvents();
  }

  public static void clearPendingEvents() {
    for (final AppEvent appEvent : AppEvent.values()) {
      appEvent.clearPending();
    }
  }

  public void clearPending() {
    PENDING.put(this, new ConcurrentLinkedQueue<>());
  }

  /**
   * The iterator walks the old queue; clearPending then installs a new one, so events posted after
   * the swap land there and this iteration won't see them.
   */
  public Iterator<Intent> handlePending() {
    final Iterator<Intent> iterator = PENDING.get(this).iterator();
    clearPending();
    return iterator;
  }

  /**
   * Delivers to the given activity, then to the navigator's current activity if it differs, then
   * to the previous screen's fragment if that fragment belongs to neither.
   */
  public void postToActiveActivities(ToolbarActivity toolbarActivity, Intent intent) {
    boolean isHandled = false;
    if (toolbarActivity != null) {
      toolbarActivity.dispatchEventWithIntent(this, intent);
      isHandled = true;
    }
    final ToolbarActivity activity = ScreenNavigator.getToolbarActivity();
    if (activity != null && activity != toolbarActivity) {
      activity.dispatchEventWithIntent(this, intent);
      isHandled = true;
    }
    ScreenFragment screenFragment = ScreenNavigator.getPreviousScreen();
    if (screenFragment != null && screenFragment.getToolbarActivity() != activity && screenFragment.getToolbarActivity() != toolbarActivity) {
      screenFragment.dispatchEvent(this, intent);
    }
    // Only delivery to an activity counts, so an event that reached just the previous screen
    // fragment is still queued.
    if (!isHandled) {
      setPending(intent);
    }
  }

  public void postToCurrentActivity() {
    postToCurrentActivity(null);
  }

  /**
   * Sends an event to the pending events queue, even if the listener is active.
   */
  public void setPending(Intent intent) {
    // A null intent is stored as an empty Intent because ConcurrentLinkedQueue rejects null
    // elements.
    PENDING.get(this).offer(intent != null ? intent : new Intent());
  }

  /**
   * Dispatches directly when a toolbar activity is current, with no queueing; otherwise the event
   * waits in the queue.
   */
  public void postToCurrentActivity(Intent intent) {
    final ToolbarActivity toolbarActivity = ScreenNavigator.getToolbarActivity();
    if (toolbarActivity != null) {
      toolbarActivity.dispatchEventWithIntent(this, intent);
    } else {
      setPending(intent);
    }
  }

}
