/*
 * Builds the JSON body for posting a comment: username, email and content, plus a list of meta
 * fields whose entries depend on which app build App.is reports.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.App;

import java.util.ArrayList;
import java.util.List;

public class CommentBody {
    private static final String SOURCE_VALUE_APP = "android-app";
    private static final String SOURCE_VALUE_TOP_DEALS = "0";
    private static final String OS_VALUE_ANDROID = "Android";

    @SerializedName("content")
    private final String content;
    @SerializedName("email")
    private final String email;
    @SerializedName("meta_fields")
    private List<MetaField> metaFields;
    @SerializedName("username")
    private final String username;

    public CommentBody(String usernameValue, String emailValue, String contentValue) {
        this.username = usernameValue;
        this.email = emailValue;
        this.content = contentValue;
        this.metaFields = new ArrayList<>();
        // Each comment body gets exactly one "source" meta field: the top-deals value when
        // App.is(MY_TOP_DEALS) holds, and the app value otherwise.
        if (App.is(App.MY_TOP_DEALS)) {
            this.metaFields.add(new MetaField("source", SOURCE_VALUE_TOP_DEALS));
        } else {
            this.metaFields.add(new MetaField("source", SOURCE_VALUE_APP));
        }
        // A device_os field is added only when App.is(MONSTER_DEALZ) holds; otherwise the list
        // holds only the source entry.
        if (App.is(App.MONSTER_DEALZ)) {
            this.metaFields.add(new MetaField("device_os", OS_VALUE_ANDROID));
        }
    }
}
