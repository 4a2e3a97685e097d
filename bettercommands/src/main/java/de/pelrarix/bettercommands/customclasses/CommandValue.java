package de.pelrarix.bettercommands.customclasses;

/**
 * One argument the user has entered
 */
public class CommandValue {
	
	private String value;
	
	public CommandValue(String value) {
		this.value = value;
	}
	
	public String asString() {
		return value;
	}
}
