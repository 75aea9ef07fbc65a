/*
 * Holds an admin event as a type string plus a data payload. Gson reads it through
 * CommandJsonDeserializer, which decides the payload's class; the service acts on it only when the
 * payload is a DeleteMessageCommand.
 */
package de.calbezo.app.community.chat.objects;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import de.calbezo.app.community.chat.utils.CommandJsonDeserializer;

@JsonAdapter(CommandJsonDeserializer.class)
public class AdminCommand {

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private Object data;

    public AdminCommand setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdminCommand{" +
                "type='" + type + '\'' +
                ", data=" + data +
                '}';
    }

    public Object getData() {
        return data;
    }

    public AdminCommand setData(Object data) {
        this.data = data;
        return this;
    }
}
