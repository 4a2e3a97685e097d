/*
 * Maps a reflected field's Java type to a SQL column type name plus a default length; only STRING
 * carries a nonzero length (64).
 */
package de.pelrarix.spidermysql.customclasses.table;

import java.lang.reflect.Field;

public enum ColumnType {
	
	INT("int", 0),
	LONG("bigint", 0),
	SHORT("smallint", 0),
	DOUBLE("double", 0),
	STRING("varchar",64),
	BOOLEAN("tinyint", 0),
	/**
	 * Returned by getType for any unmatched field type.
	 */
	NONE("NONE",0);
	
	private String stringType;
	private int defaultLength;
	
	private ColumnType(String stringType, int defaultLength) {
		this.stringType = stringType;
		this.defaultLength = defaultLength;
	}
	
	public String getTypeName() {
		return this.stringType;
	}
	
	public int getDefaultLength() {
		return this.defaultLength;
	}
	
	/**
	 * Matches the simple type name only, so boxed types such as Integer fall to NONE, while float
	 * and double both map to DOUBLE.
	 */
	public static ColumnType getType(Field field) {
		switch(field.getType().getSimpleName()) {
			case "String":
				return ColumnType.STRING;
			case "int":
				return ColumnType.INT;
			case "long":
				return ColumnType.LONG;
			case "short":
				return ColumnType.SHORT;
			case "float":
			case "double":
				return ColumnType.DOUBLE;
			case "boolean":
				return ColumnType.BOOLEAN;
			default:
				return ColumnType.NONE;
		}
	}
	
}
