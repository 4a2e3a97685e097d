// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.craftbukkit.v1_10_R1;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;

/**
 * The server console: holds every permission and prints what it is sent without colour codes.
 */
public class ConsoleCommandSender implements CommandSender {

	@Override
	public void sendMessage(String message) {
		System.out.println(ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}
}
