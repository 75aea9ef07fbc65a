/*
 * Models a comment on a post as read from JSON. Author data prefers the nested user object over
 * the flat author fields. The meta fields hold the comment's source, a helpful-answer flag, the
 * device OS and attached images. A parent id and a reply count place the comment in a thread.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.App;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Comment extends ApiEntity {

    private static final long serialVersionUID = 2L;

    @SerializedName("content")
    private String content;

    @SerializedName("author_id")
    private long authorId;

    @SerializedName("author")
    private String author;

    @SerializedName("author_avatar")
    private String authorAvatar;

    @SerializedName("status")
    private String status;

    @SerializedName("post")
    private Post post;

    @SerializedName("user")
    private User user;

    @SerializedName("parent")
    private Long parentId;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("meta_fields")
    private MetaFields metaFields;

    public static class MetaFields implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("source")
        private String source;

        @SerializedName("tmx_helpful_answer")
        private boolean helpfulAnswer;

        @SerializedName("device_os")
        private String deviceOs;

        @SerializedName("comment_images")
        private List<CommentImage> images;

    }

    public static class CommentImage implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("thumbnail")
        private String thumbnailUrl;

        @SerializedName("full")
        private String fullUrl;

        public CommentImage(String thumbnail, String full) {
            this.thumbnailUrl = thumbnail;
            this.fullUrl = full;
        }

        public String getFullUrl() {
            return fullUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }

    /**
     * Appends to the list held inside the meta fields, so that list must already exist. A null
     * varargs array is ignored.
     */
    public void addImages(CommentImage... images) {
        if (images != null) {
            getImages().addAll(Arrays.asList(images));
        }
    }


    /**
     * Uses the user's avatar only when both the user and its avatar are non-null, and otherwise
     * the flat author avatar.
     */
    public String getAvatar() {
        return user != null && user.getAvatar() != null ? user.getAvatar() : authorAvatar;
    }

    public long getAuthorId() {
        return user != null ? user.getId() : authorId;
    }

    /**
     * The nested user's display name wins over the flat author field. In the MONSTER_DEALZ app the
     * first whitespace-led bracket group is stripped, so "user1 [mod] [x]" becomes "user1 [x]". In
     * that branch the name must be non-null.
     */
    public String getAuthorName() {
        String authorName = user != null && user.getDisplayName() != null ? user.getDisplayName() : author;
        if (App.is(App.MONSTER_DEALZ)) {
            authorName = authorName.replaceFirst("\\s\\[.+?]", "");
        }
        return authorName;
    }

    public String getContent() {
        return content;
    }

    public List<CommentImage> getImages() {
        return metaFields != null ? metaFields.images : null;
    }

    public Long getParentId() {
        return parentId;
    }

    public long getPostId() {
        // Returns 0 when no post object was sent.
        return post != null ? post.getId() : 0;
    }

    public String getPostTitle() {
        return post != null ? post.getTitle() : null;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getSource() {
        // Returns "1" only when the meta fields are absent; present meta fields without a source
        // give null.
        return metaFields != null ? metaFields.source : "1";
    }

    public String getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public boolean hasReplies() {
        return getCommentCount() > 0;
    }

    public boolean isHelpfulAnswer() {
        return metaFields != null && metaFields.helpfulAnswer;
    }

    public boolean isApproved() {
        // Only the exact status string "1" counts as approved.
        return "1".equals(getStatus());
    }

    public boolean hasParent() {
        // A null parent id and a parent id of 0 or below both mean a top-level comment.
        return getParentId() != null && getParentId() > 0;
    }
}
