/*
 * Lists four parameter kinds: CONSTRAINT and OPTIONAL, each with an array variant.
 */
package de.pelrarix.bettercommands.customclasses.parameter;

public enum ParameterType {
	
	CONSTRAINT,
	OPTIONAL,
	CONSTRAINT_ARRAY,
	OPTIONAL_ARRAY;

}
