package de.pelrarix.spidermysql.customclasses.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Descibes that annotated class will be printed in MySQL.
 * 
 * @MySQLField is not necessary then.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MySQLClass {
	/**
	 * The default holds one empty string rather than an empty array.
	 */
	String[] constructor() default "";
}
