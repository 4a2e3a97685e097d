/*
 * Holds one table's name, database and lists of fields, keys and foreign keys, and looks entries
 * up by name. The lists are kept as passed, so rebuild hands them to a TableBuilder that appends
 * to and builds from those same list objects.
 */
package de.pelrarix.spidermysql.customclasses.registry;

import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.table.MySQLField;
import de.pelrarix.spidermysql.customclasses.table.TableClass;

import java.util.List;

/**
 * A table's definition: name, database, fields, keys and foreign keys, from the builder (RAM) or
 * read from the database.
 */
public class TableInformation {
	
	private String tableName;
	private String database;
	private List<MySQLField> fieldList;
	private List<Key> keyList;
	private List<ForeignKey> foreignKeyList;
	
	public TableInformation(String tableName, String database, List<MySQLField> fieldList, List<Key> keyList, List<ForeignKey> foreignKeyList) {
		this.tableName = tableName;
		this.database = database;
		this.fieldList = fieldList;
		this.keyList = keyList;
		this.foreignKeyList = foreignKeyList;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String getDatabase() {
		return database;
	}
	
	public List<MySQLField> getFieldList() {
		return fieldList;
	}
	
	public List<Key> getKeyList() {
		return keyList;
	}
	
	public List<ForeignKey> getForeignKeyList() {
		return foreignKeyList;
	}
	
	/**
	 * Linear search by exact, case-sensitive name that returns the first match, so a later
	 * duplicate is never found, and null when nothing matches.
	 */
	public MySQLField getMySQLField(String name) {
		for (MySQLField field : fieldList) {
			if (field.getFieldName().equals(name)) {
				return field;
			}
		}
		return null;
	}
	
	public Key getKey(String name) {
		for (Key key : keyList) {
			if (key.getKeyName().equals(name)) {
				return key;
			}
		}
		return null;
	}
	
	public ForeignKey getForeignKey(String name) {
		for (ForeignKey key : foreignKeyList) {
			if (key.getKeyName().equals(name)) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * Each call returns a new TableClass for the same table name and database.
	 */
	public TableClass getTableClass() {
		return new TableClass(tableName, database);
	}
	
	/**
	 * Builds the table again from these lists.
	 */
	public void rebuild() {
		// Because build uses CREATE TABLE IF NOT EXISTS, an existing table keeps its structure,
		// while the triggers are still installed and, with the registry enabled, this entry is
		// replaced.
		new TableBuilder(this).build();
	}
}
