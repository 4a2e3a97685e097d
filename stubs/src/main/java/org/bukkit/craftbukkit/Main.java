// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;

/**
 * Console start: loads and enables the plugins on the class path, runs each line of standard input
 * as a console command and disables the plugins at the end of input.
 */
public class Main {

	public static void main(String[] args) throws IOException {
		CraftServer server = new CraftServer();
		Bukkit.setServer(server);
		server.loadPlugins();
		server.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim().replaceFirst("^/", "");
			if (!line.isEmpty()) {
				server.dispatchCommand(server.getConsoleSender(), line);
			}
		}
		server.disablePlugins();
	}
}
