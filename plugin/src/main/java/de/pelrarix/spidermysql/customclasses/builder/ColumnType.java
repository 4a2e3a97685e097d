package de.pelrarix.spidermysql.customclasses.builder;

import java.io.Serializable;

/**
 * Maps each supported Java type to a MySQL type name and the length build() writes after it.
 */
public enum ColumnType {
	INT ("int", 11),
	LONG ("bigint", 20),
	SHORT ("smallint", 6),
	/**
	 * A default length of 0 makes build() write the type with no length in parentheses.
	 */
	DOUBLE ("double", 0),
	STRING ("varchar", 50),
	BOOLEAN ("tinyint", 4),
	NONE("NONE", 0),
	TEXT("text", 0);
	
	private String stringType;
	private int defaultLength;
	private ColumnType(String stringType, int defaultLength) {
		this.stringType = stringType;
		this.defaultLength = defaultLength;
	}
	
	public String getTypeName() {
		return stringType;
	}
	
	public int getDefaultLength() {
		return defaultLength;
	}
	
	/**
	 * Matches on the simple class name, so float also maps to DOUBLE. Any other Serializable class
	 * becomes TEXT, and everything else NONE, which the builder leaves out of the table.
	 */
	public static ColumnType getType(Class<?> field) {
		switch(field.getSimpleName()) {
		case "int":
			return INT;
		case "long":
			return LONG;
		case "short":
			return SHORT;
		case "double":
			return DOUBLE;
		case "float":
			return DOUBLE;
		case "String":
			return STRING;
		case "boolean":
			return BOOLEAN;
		case "text":
			return TEXT;
		}
		
		if (Serializable.class.isAssignableFrom(field))
			return ColumnType.TEXT;
		
		return NONE;
	}
}
