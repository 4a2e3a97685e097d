/*
 * Key kind; build() writes PRIMARY as an unnamed PRIMARY KEY and UNIQUE as a named UNIQUE KEY.
 */
package de.pelrarix.spidermysql.customclasses.builder;

public enum KeyType {
	PRIMARY,
	UNIQUE
}
