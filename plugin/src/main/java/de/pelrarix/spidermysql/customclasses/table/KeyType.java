package de.pelrarix.spidermysql.customclasses.table;

/**
 * Die mit SpiderMySQL unterstuetzten Key Typen für Spalten.
 */
public enum KeyType {
	/**
	 * These are the only two key kinds a column can use.
	 */
	PRIMARY, UNIQUE
}
