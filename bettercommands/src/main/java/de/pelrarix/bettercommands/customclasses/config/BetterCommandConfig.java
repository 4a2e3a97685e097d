/*
 * Declares what a command config supplies: five message texts, a prefix and seven chat colors.
 * DefaultConfig gives fallback values, and ConfigRegistry hands one config out per plugin name.
 */
package de.pelrarix.bettercommands.customclasses.config;

import net.md_5.bungee.api.ChatColor;

public interface BetterCommandConfig {
	
	public String getHelpMessage();
	public String getCastErrorMessage();
	public String getPermissionDeniedMessage();
	public String getSyntaxErrorMessage();
	public String getInvalidSenderMessage();
	
	public String getPrefix();
	
	public ChatColor getNormalColor();
	public ChatColor getSubNormalColor();
	public ChatColor getSuccessColor();
	public ChatColor getFailedColor();
	public ChatColor getHighlightColor();
	public ChatColor getSubHighlightColor();
	public ChatColor getMinorColor();
	
}
