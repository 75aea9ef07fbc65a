/*
 * Defines a method annotation that Retrofit reads at runtime as an HTTP DELETE request that
 * carries a body, because the RestMethod meta-annotation sets hasBody to true.
 */
package de.calbezo.core.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RestMethod(value="DELETE",hasBody=true)
public @interface DELETE {
	// Relative endpoint path whose {name} placeholders are filled from @Path parameters, as
	// removeFavorite does with {id} and {post_id}.
	String value();
}
