/*
 * Fallback config: red error messages, no prefix, and fixed gray, green, red, gold and dark gray
 * colors.
 */
package de.pelrarix.bettercommands.customclasses.config;

import net.md_5.bungee.api.ChatColor;

public class DefaultConfig implements BetterCommandConfig{

	@Override
	public String getHelpMessage() {
		// Every message calls getFailedColor() when it is built, so a subclass that overrides only
		// that color recolors all five messages. A ChatColor concatenated into a string adds its
		// color code.
		return getFailedColor() + "No help available";
	}

	@Override
	public String getCastErrorMessage() {
		return getFailedColor() + "Error casting argument";
	}

	@Override
	public String getPermissionDeniedMessage() {
		return getFailedColor() + "Permision denied";
	}

	@Override
	public String getSyntaxErrorMessage() {
		// The $0 token stays as literal text; nothing in this class replaces it.
		return getFailedColor() + "Usage: $0";
	}

	@Override
	public String getInvalidSenderMessage() {
		return getFailedColor() + "This command is only for players";
	}

	@Override
	public String getPrefix() {
		// A null prefix here; SpiderCommandConfig returns a real one.
		return null;
	}

	@Override
	public ChatColor getNormalColor() {
		return ChatColor.GRAY;
	}

	@Override
	public ChatColor getSuccessColor() {
		return ChatColor.GREEN;
	}

	@Override
	public ChatColor getFailedColor() {
		return ChatColor.RED;
	}

	@Override
	public ChatColor getHighlightColor() {
		return ChatColor.GOLD;
	}

	@Override
	public ChatColor getMinorColor() {
		return ChatColor.DARK_GRAY;
	}

	@Override
	public ChatColor getSubNormalColor() {
		return ChatColor.GRAY;
	}

	@Override
	public ChatColor getSubHighlightColor() {
		return ChatColor.GOLD;
	}
	
}
