/*
 * Stores one named patcher setting as a plain Object and converts it on each read through its
 * toString form.
 */
package de.pelrarix.spidermysql.customclasses.registry.patcher;

public class PatcherValue {
	
	private String name;
	
	private Object value;
	
	public PatcherValue(String name, Object defaultValue) {
		this.name = name;
		this.value = defaultValue;
	}
	
	public String getName() {
		return name;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public Object asObject() {
		return value;
	}
	
	public int asInt() {
		return Integer.parseInt(value.toString());
	}
	
	public String asString() {
		return value.toString();
	}
	
	public long asLong() {
		return Long.parseLong(value.toString());
	}
	
	/**
	 * Boolean.parseBoolean gives true only for the text true, in any letter case, so any other
	 * value reads as false.
	 */
	public boolean asBoolean() {
		return Boolean.parseBoolean(value.toString());
	}
	
}
