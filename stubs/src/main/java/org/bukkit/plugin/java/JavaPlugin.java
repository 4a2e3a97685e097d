// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	private String name;
	private URL description;
	private File dataFolder;

	/**
	 * Set by the server's loader: the name from plugin.yml and where that file lies, beside which
	 * the plugin's own config.yml is looked up.
	 */
	public final void init(String name, URL description, File dataFolder) {
		this.name = name;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public void onEnable() {}

	public void onDisable() {}

	@Override
	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * Copies the config.yml shipped beside plugin.yml into the data folder unless one is there.
	 */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) {
			return;
		}
		try (InputStream in = new URL(description, "config.yml").openStream()) {
			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			System.err.println("[Server] Could not save config.yml of " + name + ": " + e.getMessage());
		}
	}
}
