/*
 * Bukkit entry point. On enable it registers the command config, loads the plugin config, connects
 * to the primary MySQL server and any backup servers, then registers the serializers, the optional
 * patcher and the command. On disable it closes the connections. The static instance is available
 * through getInstance once onEnable has run.
 */
package de.pelrarix.spidermysql.bukkit;

import de.pelrarix.bettercommands.customclasses.config.ConfigRegistry;
import de.pelrarix.spidermysql.bukkit.commands.SpiderMySQLCommand;
import de.pelrarix.spidermysql.bukkit.config.Config;
import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.registry.patcher.DefaultPatcher;
import de.pelrarix.spidermysql.customclasses.registry.patcher.PatcherRegistry;
import de.pelrarix.spidermysql.utils.ConfigValues;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * Set at the start of onEnable; getInstance returns null before that.
	 */
	private static Main main;

	public void onEnable() {
		main = this;
		
		ConfigRegistry.registerConfig(this, new SpiderCommandConfig());
		
		// When the config fails to load, no connections are tried, but the serializers, patcher
		// and command are still set up.
		if(!Config.loadConfig(this)) {
			System.err.println("[SpiderMySQL] Error loading config.");
		} else {
			System.out.println("[SpiderMySQL] Connecting to MySQL-Server...");

			boolean connected = ConnectionManager.connect(
					ConfigValues.MYSQL_HOST,
					ConfigValues.MYSQL_PORT,
					ConfigValues.MYSQL_DATABASE,
					ConfigValues.MYSQL_USER,
					ConfigValues.MYSQL_PASSWORD);
			
			if(connected) {
				System.out.println("[SpiderMySQL] Connected to MySQL-Server.");
			}
			// Backups are tried even if the primary connection failed. Only keys starting with
			// Element_ count. Element_2 gives number 2, which is used only in the log lines.
			if(Config.getConfig().isConfigurationSection("MySQL.BackupConnections")) {
				for(String path : Config.getConfig().getConfigurationSection("MySQL.BackupConnections").getKeys(false)) {
					if(path.startsWith("Element_")) {
						int number = Integer.parseInt(path.split("_")[1]);
						String host = Config.getConfig().getString("MySQL.BackupConnections." + path + ".Host");
						int port = Config.getConfig().getInt("MySQL.BackupConnections." + path + ".Port");
						String database = Config.getConfig().getString("MySQL.BackupConnections." + path + ".Database");
						String user = Config.getConfig().getString("MySQL.BackupConnections." + path + ".User");
						String password = Config.getConfig().getString("MySQL.BackupConnections." + path + ".Password");
						
						System.out.println("[SpiderMySQL] Connecting to backup MySQL-Server (# " + number + ")...");
						boolean backupConnected = ConnectionManager.addBackupConnection(host, port, database, user, password);
						
						if(backupConnected) {
							System.out.println("[SpiderMySQL] Connected to backup MySQL-Server (# " + number + ").");
						}
					}
				}
			}
		}
		
		DefaultClassSerializers.loadDefaultClassSerializers();
		
		if(ConfigValues.ENABLE_TABLE_REGISTRY)
			PatcherRegistry.registerPatcher(new DefaultPatcher());
		
		new SpiderMySQLCommand();
	}
	
	public void onDisable() {
		// Runs whether or not onEnable managed to connect.
		ConnectionManager.disconnect();
	}

	public static Main getInstance() {
		return main;
	}
}
