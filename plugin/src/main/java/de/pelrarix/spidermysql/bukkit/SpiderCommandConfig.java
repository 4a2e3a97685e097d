/*
 * Recolors the default command config: dark aqua normal text, yellow and red highlights, and dark
 * red failures. Because the inherited messages call getFailedColor(), they all appear in dark red.
 */
package de.pelrarix.spidermysql.bukkit;

import de.pelrarix.bettercommands.customclasses.config.DefaultConfig;

import net.md_5.bungee.api.ChatColor;

public class SpiderCommandConfig extends DefaultConfig {

	@Override
	public ChatColor getHighlightColor() {
		return ChatColor.YELLOW;
	}

	@Override
	public ChatColor getSubHighlightColor() {
		return ChatColor.RED;
	}
	
	@Override
	public ChatColor getNormalColor() {
		return ChatColor.DARK_AQUA;
	}
	
	@Override
	public String getPrefix() {
		// Built from getHighlightColor(), so the prefix renders in yellow.
		return getHighlightColor() + "[SpiderMySQL] ";
	}
	
	@Override
	public ChatColor getFailedColor() {
		return ChatColor.DARK_RED;
	}
	
}
