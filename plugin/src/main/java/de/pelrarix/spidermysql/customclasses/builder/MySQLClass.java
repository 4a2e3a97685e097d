package de.pelrarix.spidermysql.customclasses.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Indicates this class will be a MySQL Table
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MySQLClass {
	// When true, Java field names are passed through ConventionFormatter.getMySQLName before they
	// become column names.
	boolean adjustFields() default false;
}
