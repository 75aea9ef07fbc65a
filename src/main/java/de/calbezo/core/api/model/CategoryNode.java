/*
 * Gson model of one category tree node: its id, the category ids it holds, its child ids and an
 * optional parent id, with hasChildren and hasParent derived from the getters.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CategoryNode implements Serializable {

    private static final long SERIAL_VERSION = 1L;

    @SerializedName("id")
    private long id;
    @SerializedName("categories")
    private List<Long> categoryIds;
    @SerializedName("children")
    private List<Long> childIds;
    @SerializedName("parent")
    private Long parentId;

    /**
     * A null list becomes a new empty list on every call, so adding to that result does not change
     * the node.
     */
    public List<Long> getCategoryIds() {
        return categoryIds == null ? new ArrayList<Long>() : categoryIds;
    }

    public List<Long> getChildIds() {
        return childIds == null ? new ArrayList<Long>() : childIds;
    }

    public long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public boolean hasChildren() {
        return !getChildIds().isEmpty();
    }

    public boolean hasParent() {
        return getParentId() != null;
    }
}
