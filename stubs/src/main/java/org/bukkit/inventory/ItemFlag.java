// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.inventory;

public enum ItemFlag {
	HIDE_ENCHANTS
}
