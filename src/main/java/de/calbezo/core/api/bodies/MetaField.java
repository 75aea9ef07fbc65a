/*
 * Immutable key/value pair that Gson serializes under the names given in SerializedName, so
 * renaming the Java fields leaves the JSON unchanged; with no getters, its values are read only
 * through Gson's reflection.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

/**
 * One meta field of a post or comment body, sent as {"key": ..., "value": ...}.
 */
public class MetaField {
    @SerializedName("key")
    private final String key;
    @SerializedName("value")
    private final String value;

    public MetaField(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
