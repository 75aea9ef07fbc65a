/*
 * Gson model of a "success" flag; boxed, so null when absent.
 */
package de.calbezo.core.api.response;

public class SuccessResponse {
    @com.google.gson.annotations.SerializedName("success")
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
