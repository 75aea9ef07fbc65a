/*
 * One chat message as Gson reads it from history and chat_message events, mapped from snake_case
 * keys by SerializedName. SocketChatService keeps these newest first, looks them up by id for
 * admin deletes and removes them with List.remove, which relies on equals. equals and hashCode
 * both cover all eleven fields, so two messages with the same id but different text are unequal.
 */
package de.calbezo.app.community.chat.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SocketChatMessage {

    @SerializedName("id")
    private long id;

    @SerializedName("user_id")
    private long userId;

    @SerializedName("wp_user_id")
    private long wpUserId;

    @SerializedName("text")
    private String text;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("username")
    private String username;

    @SerializedName("profile_url")
    private String profileUrl;

    @SerializedName("is_admin")
    private boolean isAdmin;

    /**
     * The JSON key "highlighted" maps to this field, which is read through getShouldBeHighlighted.
     */
    @SerializedName("highlighted")
    private boolean shouldBeHighlighted;

    @SerializedName("is_logged_in")
    private boolean isLoggedIn;

    /**
     * Parsed by the plain Gson instance the service builds, so Gson's default date handling
     * applies.
     */
    @SerializedName("created_at")
    private Date createdAt;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance is never equal to a SocketChatMessage.
        if (o == null || SocketChatMessage.class != o.getClass()) return false;

        SocketChatMessage that = (SocketChatMessage) o;

        if (id != that.id) return false;
        if (userId != that.userId) return false;
        if (wpUserId != that.wpUserId) return false;
        if (isAdmin != that.isAdmin) return false;
        if (shouldBeHighlighted != that.shouldBeHighlighted) return false;
        if (isLoggedIn != that.isLoggedIn) return false;
        // Each reference field compares null-safely, so two nulls count as equal and null never
        // equals a value.
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null)
            return false;
        if (username != null ? !username.equals(that.username) : that.username != null)
            return false;
        if (profileUrl != null ? !profileUrl.equals(that.profileUrl) : that.profileUrl != null)
            return false;
        return createdAt != null ? createdAt.equals(that.createdAt) : that.createdAt == null;

    }

    public String getUsername() {
        return username;
    }

    public long getWpUserId() {
        return wpUserId;
    }

    public boolean getShouldBeHighlighted() {
        return shouldBeHighlighted;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves, as Long.hashCode
        // does. For example, id 2^32+1 gives (2^32+1) ^ 1 = 2^32, which casts to 0.
        int result = (int) (id ^ (id >>> 32));
        // Each further field is mixed in by multiplying the running result by 31, so field order
        // affects the hash.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (wpUserId ^ (wpUserId >>> 32));
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (profileUrl != null ? profileUrl.hashCode() : 0);
        // Booleans add 1 or 0; the same eleven fields as equals keep equal messages at equal
        // hashes.
        result = 31 * result + (isAdmin ? 1 : 0);
        result = 31 * result + (shouldBeHighlighted ? 1 : 0);
        result = 31 * result + (isLoggedIn ? 1 : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels the highlight flag "highlighted", the JSON key, rather than the field name.
        return "SocketChatMessage{" +
                "id=" + id +
                ", userId=" + userId +
                ", wpUserId=" + wpUserId +
                ", text='" + text + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", username='" + username + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", isAdmin=" + isAdmin +
                ", highlighted=" + shouldBeHighlighted +
                ", isLoggedIn=" + isLoggedIn +
                ", createdAt=" + createdAt +
                '}';
    }
}
