/*
 * Per-field overrides read by TableBuilder.addFieldsOfClass for fields without a serializer. A
 * NONE type or zero length keeps the default derived from the Java type, and notNull becomes
 * allowNull inverted.
 */
package de.pelrarix.spidermysql.customclasses.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

	/**
	 * @Converts the field in the table with given informations
	 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface MySQLField {
	
	ColumnType type() default ColumnType.NONE;
	int length() default 0;
	boolean notNull() default false;
	boolean autoIncrement() default false;
	boolean isPrimaryKey() default false;
}
