/*
 * Lists consulting posts in a single column, filtered by the consulting category preference and
 * the "beratungscat" category type that the filter dialog and the consultation submit form also
 * use.
 */
package de.calbezo.app.community;

import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.CategoryPosts;

public class ConsultingPostsFragment extends CategoryPosts {

    @Override
    protected int updateFilters() {
        return StringResources.key_consulting_category;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_CONSULTING;
    }

    @Override
    protected String isPreferenceFiltered() {
        return "beratungscat";
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }
}
