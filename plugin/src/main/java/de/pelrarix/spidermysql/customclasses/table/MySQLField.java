/*
 * Describes one column as TableBuilder, TableUpdater and TableClass turn it into column SQL: type
 * name, optional length, NOT NULL, DEFAULT, AUTO_INCREMENT and an inline primary key. A field made
 * from a ColumnType takes its name and default length, while one made from a type string starts
 * with length 0.
 */
package de.pelrarix.spidermysql.customclasses.table;

import de.pelrarix.spidermysql.customclasses.builder.ColumnType;

/**
 * One column: name, type, length (0 for none), null, auto increment, primary key and default.
 */
public class MySQLField implements Cloneable {
	
	private String fieldName;
	private String type;
	private int length;
	/**
	 * Columns allow NULL unless told otherwise, so NOT NULL is written only after
	 * setAllowNull(false).
	 */
	private boolean allowNull = true;
	private boolean autoIncrement;
	private boolean primaryKey;
	private Object defaultValue;
	
	public MySQLField(String fieldName, ColumnType type) {
		this.fieldName = fieldName;
		setType(type);
	}
	
	/**
	 * The database side: the type as DATA_TYPE names it.
	 */
	public MySQLField(String fieldName, String type) {
		this.fieldName = fieldName;
		this.type = type;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Takes the type's name and its default length.
	 */
	public void setType(ColumnType type) {
		this.type = type.getTypeName();
		// This also resets the length, so setLength has to come after setType to stick.
		this.length = type.getDefaultLength();
	}
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	/**
	 * The database's value; null for none.
	 */
	public void setLength(Object length) {
		// For example "11" gives 11, while a non-numeric value throws NumberFormatException.
		this.length = length == null ? 0 : Integer.parseInt(length.toString());
	}
	
	public boolean allowNull() {
		return allowNull;
	}
	
	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}
	
	public boolean isAutoIncrement() {
		return autoIncrement;
	}
	
	/**
	 * Returns this so a clone can be changed in the same expression, as TableUpdater does.
	 */
	public MySQLField setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
		return this;
	}
	
	public boolean isPrimaryKey() {
		return primaryKey;
	}
	
	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
	
	public Object getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	@Override
	public MySQLField clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the default value object is shared with the copy.
		return (MySQLField) super.clone();
	}
	
	@Override
	public String toString() {
		return fieldName + " " + type + (length != 0 ? "(" + length + ")" : "");
	}
}
