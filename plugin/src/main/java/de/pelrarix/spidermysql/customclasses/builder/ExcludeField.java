/*
 * Marks a field whose serializer pattern entries named in fields() are left out when TableBuilder
 * adds columns.
 */
package de.pelrarix.spidermysql.customclasses.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ExcludeField {
	String[] fields();
}
