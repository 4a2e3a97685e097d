/*
 * Pairs a parameter name with its type, both fixed at construction; ParameterSet reads both when
 * binding entered values.
 */
package de.pelrarix.bettercommands.customclasses.parameter;

/**
 * A named parameter of a subcommand
 */
public class CommandParameter {
	
	private String name;
	private ParameterType parameterType;
	
	public CommandParameter(String name, ParameterType parameterType) {
		this.name = name;
		this.parameterType = parameterType;
	}
	
	public String getName() {
		return name;
	}
	
	public ParameterType getParameterType() {
		return parameterType;
	}
}
