/*
 * Names the two key kinds TableBuilder can write: primary or named unique.
 */
package de.pelrarix.spidermysql.customclasses;

public enum KeyType {

	PRIMARY,
	UNIQUE;
	
}
