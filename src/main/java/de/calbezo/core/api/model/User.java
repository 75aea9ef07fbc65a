/*
 * Gson model of a user, extending ApiEntity with an avatar, a display name and a nested meta field
 * object that carries wp_role.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User extends ApiEntity {

    private static final long serialVersionUID3 = 1L;

    @SerializedName("avatar")
    private String avatar;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("meta_fields")
    private MetaFields metaFields;

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Null when the JSON has no meta_fields or no wp_role.
     */
    public String getRole() {
        return metaFields != null ? metaFields.role : null;
    }

    /**
     * Case-insensitive match against four role names; a null role gives false.
     */
    public boolean isStaff() {
        String role = getRole();
        return "administrator".equalsIgnoreCase(role) || "editor".equalsIgnoreCase(role)
                || "contributor".equalsIgnoreCase(role) || "author".equalsIgnoreCase(role);
    }

    public static class MetaFields implements Serializable {

        private static final long SERIAL_VERSION = 1L;

        @SerializedName("wp_role")
        private String role;
    }
}
