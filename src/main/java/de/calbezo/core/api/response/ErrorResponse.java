/*
 * Gson model of an error body: a top-level message plus a list of per-field error entries, each
 * naming a resource, field, code and message.
 */
package de.calbezo.core.api.response;

import java.util.List;

public class ErrorResponse {

    @com.google.gson.annotations.SerializedName("message")
    private String message;

    @com.google.gson.annotations.SerializedName("errors")
    private List<FieldError> errors;

    public List<FieldError> getErrors() {
        return errors;
    }

    /**
     * Its four fields line up with the resource, field, code and message arguments that
     * ErrorFactory.create takes.
     */
    public static class FieldError {

        @com.google.gson.annotations.SerializedName("resource")
        private String resource;

        @com.google.gson.annotations.SerializedName("field")
        private String field;

        @com.google.gson.annotations.SerializedName("code")
        private String code;

        /**
         * Read from the entry's own "message" key, separate from the outer message, and returned
         * by getMessage.
         */
        @com.google.gson.annotations.SerializedName("message")
        private String fieldMessage;

        public String getCode() {
            return code;
        }

        public String getField() {
            return field;
        }

        public String getMessage() {
            return fieldMessage;
        }

        public String getResource() {
            return resource;
        }
    }
}
