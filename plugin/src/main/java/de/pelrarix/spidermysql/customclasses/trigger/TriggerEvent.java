/*
 * Row events a trigger can fire on, each carrying the SQL keyword getSyntax returns.
 */
package de.pelrarix.spidermysql.customclasses.trigger;

public enum TriggerEvent {
	
	INSERT("INSERT"),
	DELETE("DELETE"),
	UPDATE("UPDATE");
	
	private String syntax;
	
	TriggerEvent(String syntax) {
		this.syntax = syntax;
	}
	
	public String getSyntax() { 
		return this.syntax;
	}
	
}
