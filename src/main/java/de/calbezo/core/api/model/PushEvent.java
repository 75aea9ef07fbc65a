/*
 * Gson payload that pairs an event name, such as PUSH_OPENED, with a value; both are set only by
 * the constructor.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

public class PushEvent {
    public static final String PUSH_OPENED = "push_opened";

    @SerializedName("event")
    private String event;
    @SerializedName("value")
    private String value;

    public PushEvent(String event, String value) {
        this.event = event;
        this.value = value;
    }
}
