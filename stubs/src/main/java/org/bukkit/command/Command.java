// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {

	private String name;
	/**
	 * Stored only: this stub has no getDescription, which Bukkit's Command offers.
	 */
	private String description = "";
	private List<String> aliases = new ArrayList<>();

	protected Command(String name) {
		this.name = name;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public Command setAliases(List<String> aliases) {
		this.aliases = new ArrayList<>(aliases);
		return this;
	}

	public Command setDescription(String description) {
		this.description = description;
		return this;
	}
}
