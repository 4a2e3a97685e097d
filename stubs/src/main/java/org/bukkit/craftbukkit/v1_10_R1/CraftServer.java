// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.craftbukkit.v1_10_R1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {

	private SimpleCommandMap commandMap = new SimpleCommandMap();
	private Map<String, World> worlds = new LinkedHashMap<>();
	private List<JavaPlugin> plugins = new ArrayList<>();
	private ConsoleCommandSender console = new ConsoleCommandSender();

	/**
	 * The worlds a default server loads.
	 */
	public CraftServer() {
		// The three names are fixed here; a real server takes them from its configured level name.
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			worlds.put(name, new CraftWorld(name));
		}
	}

	@Override
	public World getWorld(String name) {
		// Case-sensitive here, while CraftServer lowercases the name before the lookup.
		return worlds.get(name);
	}

	public SimpleCommandMap getCommandMap() {
		return commandMap;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	/**
	 * Loads every plugin whose plugin.yml is on the class path, each after the plugins named in its
	 * depend list; their data folders lie under plugins/ in the working directory.
	 */
	public void loadPlugins() throws IOException {
		List<Map<?, ?>> pending = new ArrayList<>();
		List<URL> urls = new ArrayList<>();
		// Plugins come from plugin.yml files on the class path rather than from jars in the
		// plugins folder, and only depend orders loading; softdepend and loadbefore are not read.
		Enumeration<URL> found = getClass().getClassLoader().getResources("plugin.yml");
		while (found.hasMoreElements()) {
			URL url = found.nextElement();
			try (InputStream in = url.openStream()) {
				pending.add((Map<?, ?>) new Yaml().load(in));
				urls.add(url);
			}
		}
		List<String> loaded = new ArrayList<>();
		boolean progress = true;
		while (progress) {
			progress = false;
			for (int i = 0; i < pending.size(); i++) {
				Map<?, ?> description = pending.get(i);
				Object depend = description.get("depend");
				if (depend != null && !loaded.containsAll((List<?>) depend)) {
					continue;
				}
				String name = description.get("name").toString();
				try {
					JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
					plugin.init(name, urls.get(i), new File("plugins", name));
					plugins.add(plugin);
				} catch (ReflectiveOperationException e) {
					System.err.println("[Server] Could not load " + name + ": " + e);
				}
				loaded.add(name);
				pending.remove(i);
				urls.remove(i);
				progress = true;
				break;
			}
		}
		for (Map<?, ?> description : pending) {
			System.err.println("[Server] Could not load " + description.get("name") + ": missing dependency " + description.get("depend"));
		}
	}

	public void enablePlugins() {
		for (JavaPlugin plugin : plugins) {
			System.out.println("[Server] Enabling " + plugin.getName());
			plugin.onEnable();
		}
	}

	public void disablePlugins() {
		List<JavaPlugin> reversed = new ArrayList<>(plugins);
		Collections.reverse(reversed);
		for (JavaPlugin plugin : reversed) {
			System.out.println("[Server] Disabling " + plugin.getName());
			plugin.onDisable();
		}
	}

	/**
	 * Runs a command line as the sender; an unknown command, and one that throws, are answered as
	 * the server does.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		try {
			if (!commandMap.dispatch(sender, commandLine)) {
				sender.sendMessage("Unknown command. Type \"/help\" for help.");
				return false;
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
