/*
 * Keeps one BetterCommandConfig per plugin name in a static map shared by every caller. The first
 * registration for a name wins, and later attempts are logged to stderr and ignored.
 */
package de.pelrarix.bettercommands.customclasses.config;

import java.util.HashMap;

import org.bukkit.plugin.Plugin;

public class ConfigRegistry {
	
	private static HashMap<String, BetterCommandConfig> configs = new HashMap<String, BetterCommandConfig>();
	
	public static void registerConfig(Plugin plugin, BetterCommandConfig config) {
		// The key is the plugin's name, so two plugins reporting the same name would share one
		// slot.
		if(configs.containsKey(plugin.getName())) {
			System.err.println("[BetterCommands] " + plugin.getName() + " tried to register a config although it appears that the plugin has already registered one");
			return;
		}
		configs.put(plugin.getName(), config);
	}
	
	public static BetterCommandConfig getConfig(Plugin plugin) {
		// Unregistered plugins get a fresh DefaultConfig.
		return configs.containsKey(plugin.getName()) ? configs.get(plugin.getName()) : new DefaultConfig();
	}
	
	/**
	 * Same lookup by raw name. A DefaultConfig made on a miss is never stored, so each miss builds
	 * a new one.
	 */
	public static BetterCommandConfig getConfig(String plugin) {
		return configs.containsKey(plugin) ? configs.get(plugin) : new DefaultConfig();
	}

}
