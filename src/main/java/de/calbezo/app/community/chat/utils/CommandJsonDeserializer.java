/*
 * Gson deserializer that turns an admin command JSON object into an AdminCommand. It returns null
 * unless both "type" and "data" keys are present. The type string is always copied. Only
 * "delete_message" has its data parsed, as a long wrapped in a DeleteMessageCommand; other types
 * come back with their type set and no data.
 */
package de.calbezo.app.community.chat.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.calbezo.app.community.chat.objects.AdminCommand;
import de.calbezo.app.community.chat.objects.DeleteMessageCommand;

import java.lang.reflect.Type;

/**
 * Deserialize incoming admin commands from
 * a Json to the {@link AdminCommand} object
 */
public class CommandJsonDeserializer implements JsonDeserializer<AdminCommand> {
    @Override
    public AdminCommand deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        AdminCommand command = new AdminCommand();
        // Gson's getAsJsonObject throws if the element is not a JSON object, so arrays or
        // primitives fail here rather than returning null.
        JsonObject jsonObject = json.getAsJsonObject();

        if (jsonObject.has("type") && jsonObject.has("data")) {
            JsonElement typeElement = jsonObject.get("type");
            command.setType(typeElement.getAsString());

            if ("delete_message".equals(typeElement.getAsString())) {
                 // Data must be a numeric primitive here; for example
                 // {"type":"delete_message","data":42} yields a DeleteMessageCommand holding 42.
                 JsonPrimitive dataElement = jsonObject.getAsJsonPrimitive("data");
                 command.setData(new DeleteMessageCommand(dataElement.getAsLong()));
            }

            return command;
        }

        return null;
    }
}
