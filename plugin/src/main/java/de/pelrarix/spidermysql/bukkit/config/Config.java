/*
 * Loads config.yml from the plugin's data folder and copies the MySQL connection settings into the
 * shared ConfigValues fields, so loadConfig must run before those are read.
 */
package de.pelrarix.spidermysql.bukkit.config;

import de.pelrarix.spidermysql.utils.ConfigValues;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's config.yml in its data folder, written from the shipped one when it is missing.
 */
public class Config {
	
	private static YamlConfiguration config;
	
	public static boolean loadConfig(JavaPlugin plugin) {
		// saveDefaultConfig writes the bundled file only when none exists.
		plugin.saveDefaultConfig();
		config = new YamlConfiguration();
		try {
			config.load(new File(plugin.getDataFolder(), "config.yml"));
		} catch (IOException | InvalidConfigurationException e) {
			// On failure the ConfigValues fields keep their earlier values.
			return false;
		}
		// A missing key yields null for the strings and 0 for the port.
		ConfigValues.MYSQL_HOST = config.getString("MySQL.Host");
		ConfigValues.MYSQL_PORT = config.getInt("MySQL.Port");
		ConfigValues.MYSQL_DATABASE = config.getString("MySQL.Database");
		ConfigValues.MYSQL_USER = config.getString("MySQL.User");
		ConfigValues.MYSQL_PASSWORD = config.getString("MySQL.Password");
		return true;
	}
	
	public static YamlConfiguration getConfig() {
		return config;
	}
}
