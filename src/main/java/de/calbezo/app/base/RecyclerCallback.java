/*
 * Feeds the result of a list request into a RecyclerScreenFragment. On failure it falls back to
 * the fragment's empty-state items, and it hides the refresh indicator after either outcome.
 */
package de.calbezo.app.base;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Callback;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.ArrayList;
import java.util.List;

public class RecyclerCallback<T, LIST extends List<T>> extends Callback<LIST> {

  private final RecyclerScreenFragment<T> fragment;

  public RecyclerCallback(RecyclerScreenFragment<T> fragment) {
    super(fragment.getToolbarActivity());
    this.fragment = fragment;
  }

 protected void showItems(List<T> items) {
    fragment.setItems(items);
  }

  @Override
  public void beforeFailure(SpiceException e) {
    List<T> cachedItems = fragment.getEmptyItems();
    // Shows the fragment's empty-state items when the request fails, and turns off the fallback
    // message, only when there are some.
    if (fragment.isActive() && cachedItems != null && !cachedItems.isEmpty()) {
      disableFallbackMessage();
      showItems(cachedItems);
    }
    fragment.hideRefresh();
  }

  @Override
  public void onSuccess(LIST items) {
    // The layout is recreated even for an inactive fragment. Items are set only while it is
    // active, and a null list becomes an empty one, so setItems always gets a list.
    fragment.recreateLayout();
    if (fragment.isActive()) {
      showItems(items != null ? items : new ArrayList<>());
    }
    fragment.hideRefresh();
  }
}
