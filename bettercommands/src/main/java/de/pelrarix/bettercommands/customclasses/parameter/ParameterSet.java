package de.pelrarix.bettercommands.customclasses.parameter;

import de.pelrarix.bettercommands.customclasses.CommandValue;
import de.pelrarix.bettercommands.customclasses.SubCommand;

import java.util.HashMap;
import java.util.List;

/**
 * The values a user has entered, bound to the
 * parameters of a subcommand in order
 */
public class ParameterSet {
	
	private HashMap<String, CommandValue> values = new HashMap<>();
	
	public ParameterSet(SubCommand subCommand, CommandValue[] values) {
		List<CommandParameter> parameters = subCommand.getParameters();
		for (int i = 0; i < parameters.size() && i < values.length; i++) {
			CommandParameter parameter = parameters.get(i);
			// An array parameter is the last one and takes all remaining values, joined by spaces
			if(parameter.getParameterType() == ParameterType.CONSTRAINT_ARRAY || parameter.getParameterType() == ParameterType.OPTIONAL_ARRAY) {
				String[] rest = new String[values.length - i];
				for (int j = i; j < values.length; j++) rest[j - i] = values[j].asString();
				this.values.put(parameter.getName().toLowerCase(), new CommandValue(String.join(" ", rest)));
				break;
			}
			this.values.put(parameter.getName().toLowerCase(), values[i]);
		}
	}
	
	/**
	 * Checks if the user has entered
	 * a value for the parameter
	 * 
	 * @param name The parameter name
	 * @return If it is set
	 */
	public boolean isSet(String name) {
		return values.containsKey(name.toLowerCase());
	}
	
	/**
	 * Gets the value of a parameter
	 * 
	 * @param name The parameter name
	 * @return The value or {@code null}
	 * if not set
	 */
	public CommandValue getParameter(String name) {
		return values.get(name.toLowerCase());
	}
}
