/*
 * Authenticated body for submitting a post, with title, content, type, meta fields and category
 * ids beside the inherited session_id.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostBody extends AuthenticatedBody {
    @SerializedName("categories")
    private final List<Long> categories;
    @SerializedName("content")
    private final String content;
    @SerializedName("meta_fields")
    private final List<MetaField> metaFields;
    @SerializedName("title")
    private final String title;
    @SerializedName("type")
    private final String type;

    /**
     * Both lists are stored by reference, so changes the caller makes before serialization show up
     * in the JSON; a null list is kept as null.
     */
    public PostBody(String title, String content, String type, List<MetaField> metaFields, List<Long> categories) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.metaFields = metaFields;
        this.categories = categories;
    }
}
