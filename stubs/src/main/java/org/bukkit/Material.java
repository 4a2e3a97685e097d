// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit;

public enum Material {
	STONE,
	DIAMOND_SWORD,
	ENCHANTED_BOOK,
	POTION
}
