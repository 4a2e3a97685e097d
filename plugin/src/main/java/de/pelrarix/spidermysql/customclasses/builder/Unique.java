package de.pelrarix.spidermysql.customclasses.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To tell the TableBuilder that the field is a part of a unique key. Keys with
 * the same names will be merge into one unique key.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Unique {

	/**
	 * Fields sharing this name form one UNIQUE key; the name "primary" adds them to the primary
	 * key instead.
	 */
	String name();

}
