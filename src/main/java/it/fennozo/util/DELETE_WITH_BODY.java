/*
 * Marks an interface method as an HTTP DELETE that carries a request body; Retrofit reads the
 * RestMethod meta-annotation at runtime, which is why the retention is RUNTIME.
 */
package it.fennozo.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

/**
 * Webservices <code>DELETE</code> request with body.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DELETE_WITH_BODY {
    /**
     * Holds the path string Retrofit reads from the annotated method, as with its own method
     * annotations.
     */
    String value();
}
