/*
 * Holds the app's content in memory as one Serializable object: categories, posts, bonus deals,
 * comments, front-page and fixed posts, and a category mapping for the feed. Most maps are keyed
 * by a type string and hold LinkedHashMaps from id to item, so items keep their insertion order.
 */
package de.calbezo.core.api.dao;

import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.CategoryNode;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemStore implements Serializable {
    /**
     * Java serialization accepts saved data only when this value matches the value the class has
     * when the data is read back.
     */
    private static final long serialVersionUID = 10L;

    public final Map<String, LinkedHashMap<Long, Category>> categories = new HashMap<>();
    public final Map<String, LinkedHashMap<Long, Post>> posts = new HashMap<>();
    public List<Long> frontPagePostIds = new ArrayList<>();
    public Map<Long, Post> fixedPosts = new HashMap<>();
    public final Map<String, LinkedHashMap<Long, MyBonusDeal>> myBonusDeals = new HashMap<>();
    /**
     * A LinkedHashMap, so comments keep their insertion order.
     */
    public final Map<Long, Comment> comments = new LinkedHashMap<>();

    public final Map<String, Long> lastCategoryUpdates = new HashMap<>();
    public final Map<String, Long> lastPostUpdates = new HashMap<>();
    public final Map<String, Long> lastMyBonusDealsUpdates = new HashMap<>();
    public List<CategoryNode> feedCategoryMapping = new ArrayList<>();
}
