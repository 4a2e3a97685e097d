package de.pelrarix.bettercommands;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point of BetterCommands; commands created without a plugin belong to it.
 */
public class Main extends JavaPlugin {
	
	private static Main main;
	
	public void onEnable() {
		main = this;
	}
	
	public static Main getInstance() {
		return main;
	}
}
