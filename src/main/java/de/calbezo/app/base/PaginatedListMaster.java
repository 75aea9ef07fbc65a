/*
 * List master that builds detail intents carrying the cache key under "text" and, for a valid
 * position, the item id under "item". Item ids default to the item's timestamp. Subclasses can
 * veto an id through `isAllowed`, which makes `createDetailIntent` return null. `onContentLoaded`
 * redraws the adapter row whose timestamp matches the "item" extra.
 */
package de.calbezo.app.base;

import android.content.Intent;

import de.calbezo.core.base.Timestamped;
import de.calbezo.core.ui.fragment.Master;

public abstract class PaginatedListMaster<T extends Timestamped>
        extends de.calbezo.core.ui.fragment.PaginatedListMaster<T> implements Master {

    @Override
    protected Intent createDetailIntent(int position) {
        Intent intent = new Intent().putExtra("text", getCacheKey());

        // For a position outside the list, the id stays 0 and no "item" extra is added, but
        // `isAllowed(0)` still decides the result.
        long id = 0;

        if (position > -1 && position < getItems().size()) {
            id = getItemId(getItems().get(position));
            intent.putExtra("item", id);
        }

        return isAllowed(id) ? intent : null;
    }

    protected boolean isAllowed(long itemId) {
        return true;
    }

    protected long getItemId(T item) {
        return item.getTimestamp();
    }

    @Override
    protected boolean isBottomPaddingEnabled() {
        return true;
    }

    @Override
    protected void onContentLoaded(Intent arguments) {
        long itemId = arguments.getLongExtra("item", 0);

        // Only the first item with a matching timestamp is redrawn. A missing extra reads as 0 and
        // leaves the list untouched unless an item has timestamp 0.
        for (T item : getItems()) {
            if (item.getTimestamp() == itemId) {
                getAdapter().notifyItemChanged(toAdapterPosition(getItems().indexOf(item)));
                break;
            }
        }
    }
}
