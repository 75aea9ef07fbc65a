/*
 * Builds an ApiError whose code argument is the literal "missing".
 */
package de.calbezo.core.api.error;

public class MissingError extends ApiError {
	public MissingError(String resource, String field, String message) {
		super(resource, field, "missing", message);
	}
}
