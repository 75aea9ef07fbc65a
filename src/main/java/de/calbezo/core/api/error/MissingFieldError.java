/*
 * Builds an ApiError whose code argument is the literal "missing_field".
 */
package de.calbezo.core.api.error;

public class MissingFieldError extends ApiError {
	public MissingFieldError(String resource, String field, String message) {
		super(resource, field, "missing_field", message);
	}
}
