// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap {

	private Map<String, Command> knownCommands = new HashMap<>();

	/**
	 * Registers the command under its name and aliases, where free, and always as prefix:name.
	 */
	public boolean register(String fallbackPrefix, Command command) {
		knownCommands.put(fallbackPrefix.toLowerCase() + ":" + command.getName().toLowerCase(), command);
		for (String label : command.getAliases()) {
			knownCommands.putIfAbsent(label.toLowerCase(), command);
		}
		return knownCommands.putIfAbsent(command.getName().toLowerCase(), command) == null;
	}

	public Command getCommand(String name) {
		return knownCommands.get(name.toLowerCase());
	}

	/**
	 * Runs one command line; false when no command has its first word as a label.
	 */
	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		Command command = getCommand(words[0]);
		if (command == null) {
			return false;
		}
		command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}
}
