/*
 * Runtime-readable field annotation whose non-default values override the column type, length,
 * nullability and auto-increment that TableBuilder derives from the field itself.
 */
package de.pelrarix.spidermysql.customclasses.builder;

import de.pelrarix.spidermysql.customclasses.table.ColumnType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To print a field in MySQL use the @MySQLField annotation
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MySQLField {

	ColumnType type() default ColumnType.NONE;
	
	/**
	 * 0 leaves the type's default length in place.
	 */
	int length() default 0;
	
	boolean notNull() default false;
	
	boolean autoIncrement() default false;
	
}
