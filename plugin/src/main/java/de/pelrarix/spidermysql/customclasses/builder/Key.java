package de.pelrarix.spidermysql.customclasses.builder;

/**
 * A key over one or more columns. The primary key's name is "".
 */
public class Key {
	
	private String keyName;
	private KeyType keyType;
	private String[] columns;
	
	public Key(String keyName, KeyType keyType, String[] columns) {
		this.keyName = keyName;
		this.keyType = keyType;
		this.columns = columns;
	}
	
	public String getKeyName() {
		return keyName;
	}
	
	public KeyType getKeyType() {
		return keyType;
	}
	
	public String[] getColumns() {
		return columns;
	}
}
