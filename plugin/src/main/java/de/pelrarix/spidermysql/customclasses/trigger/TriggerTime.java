/*
 * When a trigger fires relative to its event, each value holding its SQL keyword.
 */
package de.pelrarix.spidermysql.customclasses.trigger;

public enum TriggerTime {
	
	BEFORE("BEFORE"),
	AFTER("AFTER");
	
	private String syntax;
	
	TriggerTime(String syntax) {
		this.syntax = syntax;
	}
	
	public String getSyntax() {
		return this.syntax;
	}
	
}
