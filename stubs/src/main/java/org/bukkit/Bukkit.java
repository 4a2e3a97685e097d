// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit;

public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}
}
