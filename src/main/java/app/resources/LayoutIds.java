/*
 * Exposes three layout ids read from the generated R class for the tag filter screen and a static
 * list.
 */
package app.resources;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutIds {
    public static final int activity_tag_filter = de.calbezo.app.R.layout.activity_tag_filter;
    public static final int fragment_static_list = de.calbezo.app.R.layout.fragment_static_list;
    public static final int item_tag_filter = de.calbezo.app.R.layout.item_tag_filter;
}
