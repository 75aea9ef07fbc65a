/*
 * Declares one callback, onCategoryUpdated, which takes no arguments.
 */
package de.calbezo.app.posts;

public interface CategoryUpdateCallback {
    void onCategoryUpdated();
}
