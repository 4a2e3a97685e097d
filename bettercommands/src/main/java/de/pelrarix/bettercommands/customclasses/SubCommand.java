package de.pelrarix.bettercommands.customclasses;

import de.pelrarix.bettercommands.customclasses.config.BetterCommandConfig;
import de.pelrarix.bettercommands.customclasses.parameter.CommandParameter;
import de.pelrarix.bettercommands.customclasses.parameter.ParameterSet;
import de.pelrarix.bettercommands.customclasses.parameter.ParameterType;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles a user-defined subcommand
 */
public abstract class SubCommand implements BetterCommandConfig {

	/**
	 * The command where this subcommand
	 * is registered
	 */
	private BetterCommand command;
	
	/**
	 * The path to execute this command
	 */
	private String path;
	
	/**
	 * The permission of this command.
	 * {@code null} to disable.
	 */
	private String permission;
	
	/**
	 * If this command can only executed
	 * by players
	 */
	private boolean isPlayerOnly = false;
	
	/*
	 * Messages
	 */
	private String helpMessage;
	private String castErrorMessage;
	private String permissionDeniedMessage;
	private String syntaxErrorMessage;
	private String invalidSenderMessage;
	private String prefix;
	/*
	 * Colors
	 */
	private ChatColor normalColor;
	/**
	 * E. g. for help command, where the usage
	 * is highlighted. Otherwise most of the time
	 * the same as the {@code normalColor}
	 */
	private ChatColor subNormalColor;
	private ChatColor successColor;
	private ChatColor failedColor;
	private ChatColor highlightColor;
	/**
	 * E. g. for help command, where the command
	 * is highlighted. Otherwise most of the time
	 * the same as the {@code highlightColor}
	 */
	private ChatColor subHighlightColor;
	private ChatColor minorColor;
	/**
	 * The current values the user has entered
	 */
	private CommandValue[] values;
	/**
	 * The parameters this subcommand supports.
	 * The first values are the constraint values
	 * for the inline arguments of the path
	 */
	private List<CommandParameter> parameters;
	/**
	 * Last type to ensure correct parameter
	 * order
	 */
	private ParameterType lastType;
	
	/**
	 * Constructor to create a new
	 * sub command
	 * 
	 * @param command The {@code BetterCommand} where
	 * this subcommand should be registered
	 * @param path Path of this subcommand
	 */
	public SubCommand(BetterCommand command, String path) {
		this.command = command;
		this.path = path;
		// A malformed path is only reported; the object is still built, and registerSubCommand
		// refuses to add it.
		if(!hasCorrectFormedPath()) {
			System.err.println("[BetterCommands] Invalid path format for command '"+command.getName() + "' (Path: " + path + ")");
		}
		this.parameters = new ArrayList<>();
		// Example: root "Shop.buy" and path "give.%.item" give "Shop.buy.give.%.item", while the
		// root path "" gives "Shop.buy." with a trailing dot. No permission is set when the root
		// permission is null.
		if(getCommand().getRootPermission() != null)
			this.permission = getCommand().getRootPermission() + "." + path;
		/*
		 * Get default style from better command
		 */
		setHelpMessage(command.getHelpMessage());
		setCastErrorMessage(command.getCastErrorMessage());
		setPermissionDeniedMessage(command.getPermissionDeniedMessage());
		setSyntaxErrorMessage(command.getSyntaxErrorMessage());
		setInvalidSenderMessage(command.getInvalidSenderMessage());
		setPrefix(command.getPrefix());
		setNormalColor(command.getNormalColor());
		setSubNormalColor(command.getSubNormalColor());
		setSuccessColor(command.getSuccessColor());
		setFailedColor(command.getFailedColor());
		setHighlightColor(command.getHighlightColor());
		setSubHighlightColor(command.getSubHighlightColor());
		setMinorColor(command.getMinorColor());
		// register() runs inside this constructor, before the subclass's field initializers and
		// constructor body, so it must not depend on subclass fields. It runs after the style
		// defaults are copied, so any values it sets override them.
		register();
		/*
		 * Check if the the inline
		 * indexes match with the parameters
		 */
		int count = getInlineParameterIndexes(getPath()).size();
		// Inline "%" segments need matching leading parameters. When register() added fewer,
		// the missing ones are added as constraint parameters up to placeholderN, where N is the
		// number of "%" signs, e.g. placeholder2 for "set.%.%.x" with one parameter.
		if(count > parameters.size()) {
			System.err.println("[BetterCommands] Command " + command.getName() + " ("+getPath()+") does contain to few parameters. Registering placeholder parameters...");
			for (int i = parameters.size() + 1; i <= count; i++) {
				addParameter("placeholder" + i, ParameterType.CONSTRAINT);
			}
		}
	}
	
	/**
	 * Constructs a new general command
	 * for a certain command
	 * 
	 * @param command The better command
	 */
	public SubCommand(BetterCommand command) {
		this(command, "");
	}

	/**
	 * Gets the own command
	 * 
	 * @return The command
	 */
	public BetterCommand getCommand() {
		return command;
	}
	
	/**
	 * The path to execute this command
	 * 
	 * @return The path
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Gets the permission
	 * 
	 * @return The permssion
	 */
	public String getPermission() {
		return permission;
	}
	
	/**
	 * Sets the permission
	 * 
	 * @param permission The permission
	 */
	protected void setPermission(String permission) {
		this.permission = permission;
	}
	
	/**
	 * Gets the minimum parameter length
	 * of this command
	 * 
	 * @return The minimum parameter length
	 */
	public int getMinParameterLength() {
		int ret = 0;
		for (CommandParameter parameter : this.parameters) {
			if(parameter.getParameterType() == ParameterType.CONSTRAINT || parameter.getParameterType() == ParameterType.CONSTRAINT_ARRAY)	
				ret++;
		}
		// Counts the arguments required after the path: constraint parameters minus those consumed
		// by "%" segments. Example: "give.%.item" with constraints player and amount gives 1.
		return ret - getInlineParameterIndexes(getPath()).size();
	}
	
	/**
	 * Gets the max parameter length
	 * of this subcommand. This value is
	 * -1 if an array parameter is registered
	 * 
	 * @return The max parameter length 
	 */
	public int getMaxParameterLength() {
		for (CommandParameter parameter : this.parameters) {
			if(parameter.getParameterType() == ParameterType.CONSTRAINT_ARRAY || parameter.getParameterType() == ParameterType.OPTIONAL_ARRAY)	
				return -1;
		}
		// Without arrays, each parameter past the inline ones may take one argument. Any array
		// parameter removes the upper bound and makes this return -1.
		return this.parameters.size() - getInlineParameterIndexes(getPath()).size();
	}
	
	/**
	 * Removes the permission, so everyone
	 * may execute this command.
	 * Can still be changed by a new setting
	 */
	public void clearPermission() {
		this.permission = null;
	}
	
	/**
	 * Sets if this command can only
	 * been executed by {@code Player}s
	 * 
	 * @param isPlayerOnly If only players
	 * are allowed to execute this command
	 */
	public void setPlayerOnly(boolean isPlayerOnly) {
		this.isPlayerOnly = isPlayerOnly;
	}
	
	/**
	 * Checks if this command can only
	 * been executed by {@code Player}s
	 */
	public boolean isPlayerOnly() {
		return isPlayerOnly;
	}
	
	/**
	 * Adds a parameter to this sub command
	 * 
	 * @param parameter The parameter
	 */
	public void addParameter(CommandParameter parameter) {
		/*
		 * Checks
		 */
		if(!this.parameters.isEmpty()) {
			// These ordering rules keep positional parsing unambiguous: nothing may follow an
			// array, and no required parameter may follow an optional one. Violations are logged
			// and the parameter is dropped.
			if(lastType == ParameterType.CONSTRAINT_ARRAY || lastType == ParameterType.OPTIONAL_ARRAY) {
				System.err.println("[BetterCommands] Cannot register parameter after an array (Command: " + command.getName() + " | Path: " + getPath() + ")");
				return;
			} else if(lastType == ParameterType.OPTIONAL && (parameter.getParameterType() == ParameterType.CONSTRAINT || parameter.getParameterType() == ParameterType.CONSTRAINT_ARRAY)) {
				System.err.println("[BetterCommands] Cannot register a contraint parameter after an optional parameter (Command: " + command.getName() + " | Path: " + getPath() + ")");
				return;
			}
			for (CommandParameter commandParameter : this.parameters) {
				// Names must be unique, ignoring case.
				if(commandParameter.getName().equalsIgnoreCase(parameter.getName())) {
					System.err.println("[BetterCommands] Cannto register paremeters with the same name (Command: " + command.getName() + " | Path: " + getPath() + ")");
					return;
				}
			}
		} 
		// The first parameters, one per "%" segment, bind to the inline arguments and must be
		// plain CONSTRAINT.
		if (this.parameters.size() < getInlineParameterIndexes(getPath()).size() && parameter.getParameterType() != ParameterType.CONSTRAINT){
			System.err.println("[BetterCommands] Inline parameters have to be constraint type parameters (Command: " + command.getName() + " | Path: " + getPath() + ")");
			return;
		}
		// Recorded only when the parameter is accepted, so rejected parameters do not affect later
		// ordering checks.
		lastType = parameter.getParameterType();
		this.parameters.add(parameter);
	}
	
	/**
	 * Adds a parameter to this sub command
	 * 
	 * @param name The parameter name
	 * @param type The parameter type
	 */
	public void addParameter(String name, ParameterType type) {
		addParameter(new CommandParameter(name, type));
	}
	
	/**
	 * Gets all parameters
	 * 
	 * @return All current parameters
	 */
	public List<CommandParameter> getParameters() {
		return parameters;
	}
	
	/**
	 * Internal method to directly call
	 * the execute command after further checks,
	 * such as base permission and command usage
	 * 
	 * @param sender The sender
	 * @param args The arguments
	 */
	public void internalExecute(CommandSender sender, CommandValue[] args) {
		// Stored before the permission and sender checks, so getValues reflects the last attempt
		// even when it was refused.
		this.values = args;
		// Permission is checked before sender type, so a console sender without the permission
		// sees the permission message.
		if(permission != null && !sender.hasPermission(getPermission())) {
			sendMessage(sender, getPermissionDeniedMessage());
			return;
		}
		if(isPlayerOnly && !(sender instanceof Player)) {
			sendMessage(sender, getInvalidSenderMessage());
			return;
		}
		// These are the indexes of "%" segments within the path, i.e. the argument positions that
		// hold inline values.
		List<Integer> inlineParameters = getInlineParameterIndexes(getPath().split("\\."));
		CommandValue[] sortOutArgs = new CommandValue[0];
		// With no arguments the set stays empty; this covers the root path and help called without
		// arguments.
		if(args.length != 0) {
			// Drops the literal path segments and keeps the inline values followed by the trailing
			// arguments. Example: path "give.%.item" with arguments "give steve item 5" gives
			// ["steve", "5"]: the size is 4 - (3 - 1) = 2, the inline index is 1, and args[3]
			// follows.
			sortOutArgs = new CommandValue[args.length - (getPathLength() - inlineParameters.size())];
			for(int i = 0 ; i < inlineParameters.size(); i++){
				sortOutArgs[i] = args[inlineParameters.get(i)];
			}
			for(int i = inlineParameters.size() ; i < sortOutArgs.length; i++) {
				// Trailing arguments start right after the path: for the first trailing slot,
				// pathLength - inlineCount + i equals pathLength.
				sortOutArgs[i] = args[getPathLength() - inlineParameters.size() + i];
			}
		}
		execute(sender, new ParameterSet(this, sortOutArgs));
	}
	
	/**
	 * All values entered by
	 * the user
	 * 
	 * @return The values
	 */
	public CommandValue[] getValues() {
		return values;
	}
	
	/**
	 * Method for defining certain subcommands.
	 * Is always called at the startup 
	 * of the subcommand
	 * 
	 */
	public void register() {}
	
	/**
	 * Abstract code that should executed
	 * by the user
	 * 
	 * @param sender Command executor
	 * @param parameterSet The typed values
	 * associated with the defined method parameters
	 */
	public abstract void execute(CommandSender sender, ParameterSet parameterSet);
	
	/**
	 * Gets the correct usage for this
	 * command
	 * 
	 * @param appendCommand If the command should
	 * be appended
	 * @return The usage of this command
	 */
	public String getUsage(boolean appendCommand) {
		StringBuilder build = new StringBuilder();
		build.append(appendCommand ? "/" + command.getCommand() : "");
		build.append(!path.equals("") && appendCommand ? " ": "");
		// Dots become spaces. With the command appended, the result starts with "/name ", and for
		// the root path only "/name" remains.
		build.append(String.join(" ", path.split("\\.")));
		for (int i = 0; i < parameters.size(); i++) {
			CommandParameter parameter = parameters.get(i);
			// Each "%" in the built text is replaced by "<name>" of a leading parameter, and the
			// remaining parameters are appended as <name>, [name], <name...> or [name...].
			// Example: "/shop give <player> item [amount]" for path "give.%.item".
			// The "%" signs already replaced are gone from the text, so the next one is the first left.
			List<Integer> iParameters = getInlineParameterIndexes(build.toString());
			if(!iParameters.isEmpty()) {
				build.replace(iParameters.get(0), iParameters.get(0) + 1, "<" + parameter.getName() + ">");
			} else if(parameter.getParameterType() == ParameterType.OPTIONAL) {
				build.append(" [" + parameter.getName() + "]");
			} else if(parameter.getParameterType() == ParameterType.CONSTRAINT) {
				build.append(" <" + parameter.getName() + ">");
			} else if(parameter.getParameterType() == ParameterType.CONSTRAINT_ARRAY) {
				build.append(" <" + parameter.getName() + "...>");
			} else if(parameter.getParameterType() == ParameterType.OPTIONAL_ARRAY) {
				build.append(" [" + parameter.getName() + "...]");
			}
		}
		return build.toString();
	}

	@Override
	public String getHelpMessage() {
		return helpMessage;
	}

	public void setHelpMessage(String helpMessage) {
		this.helpMessage = helpMessage;
	}

	@Override
	public String getCastErrorMessage() {
		return castErrorMessage;
	}

	public void setCastErrorMessage(String castErrorMessage) {
		this.castErrorMessage = castErrorMessage;
	}

	@Override
	public String getPermissionDeniedMessage() {
		return permissionDeniedMessage;
	}

	public void setPermissionDeniedMessage(String permissionDeniedMessage) {
		this.permissionDeniedMessage = permissionDeniedMessage;
	}

	@Override
	public String getSyntaxErrorMessage() {
		return syntaxErrorMessage;
	}

	public void setSyntaxErrorMessage(String syntaxErrorMessage) {
		this.syntaxErrorMessage = syntaxErrorMessage;
	}

	@Override
	public String getInvalidSenderMessage() {
		return invalidSenderMessage;
	}

	public void setInvalidSenderMessage(String invalidSenderMessage) {
		this.invalidSenderMessage = invalidSenderMessage;
	}

	@Override
	public ChatColor getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(ChatColor normalColor) {
		this.normalColor = normalColor;
	}
	
	@Override
	public ChatColor getSuccessColor() {
		return successColor;
	}

	public void setSuccessColor(ChatColor successColor) {
		this.successColor = successColor;
	}

	@Override
	public ChatColor getFailedColor() {
		return failedColor;
	}

	public void setFailedColor(ChatColor failedColor) {
		this.failedColor = failedColor;
	}

	@Override
	public ChatColor getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(ChatColor highlightColor) {
		this.highlightColor = highlightColor;
	}

	@Override
	public ChatColor getMinorColor() {
		return minorColor;
	}

	public void setMinorColor(ChatColor minorColor) {
		this.minorColor = minorColor;
	}
	
	/**
	 * Gets the sub normal color
	 * 
	 * @return The sub normal color
	 */
	public ChatColor getSubNormalColor() {
		return subNormalColor;
	}

	/**
	 * Sets the sub normal color
	 * 
	 * @param subNormalColor The sub normal color
	 */
	public void setSubNormalColor(ChatColor subNormalColor) {
		this.subNormalColor = subNormalColor;
	}

	/**
	 * Gets the sub highlight color
	 * 
	 * @return The sub highlight color
	 */
	public ChatColor getSubHighlightColor() {
		return subHighlightColor;
	}

	/**
	 * Sets the sub highlight color
	 * 
	 * @param subHighlightColor The sub highlight color
	 */
	public void setSubHighlightColor(ChatColor subHighlightColor) {
		this.subHighlightColor = subHighlightColor;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Sends a message to the command sender
	 * 
	 * @param sender Receiver
	 * @param message The message
	 * @param arguments Arguments
	 */
	public void sendMessage(CommandSender sender, String message, Object... arguments) {
		// The prefix, if any, leads the message. Color codes using '&' are translated before
		// substitution, so codes inside the arguments stay untranslated. "$0", "$1" and so on are
		// then replaced in order by each argument's toString.
		message = ChatColor.translateAlternateColorCodes('&', (getPrefix() != null ? getPrefix() : "") + message);
		for (int i = 0; i < arguments.length; i++) {
			message = message.replace("$" + i, arguments[i].toString());
		}
		sender.sendMessage(message);
	}
	
	/**
	 * Repeats a string for given times
	 * 
	 * @param string The string
	 * @param repeat Repetition count
	 * @return Repeated string
	 */
	public String repeatString(String string, int repeat){
		// Builds a string of repeat NUL characters and replaces each with the input. "ab" and 3
		// give "ababab", 0 gives "", and a negative count throws NegativeArraySizeException.
		return new String(new char[repeat]).replace("\0", string);
	}
	
	/**
	 * The path length of the subcommand. Used
	 * for calculating the index of the parameters
	 * for further indexed parameters(e. g. using the "%"
	 * sign)
	 * 
	 * @return The path length
	 */
	public int getPathLength() {
		// "" has length 0 and a path without dots has length 1; otherwise this is the segment
		// count, e.g. 3 for "give.%.item".
		return path.contains(".") ? path.split("\\.").length :  path.equals("") ? 0 : 1;
	}
	
	/**
	 * Gets all inline parameter indexes
	 * 
	 * @param string The string
	 * @return The index list
	 */
	public List<Integer> getInlineParameterIndexes(String string) {
		List<Integer> list = new ArrayList<>();
		// Character offsets of '%', e.g. [5] for "give.%.item". These are used to count inline
		// parameters and to find their positions in the usage text.
		for (int i = 0; i < string.length(); i++) {
			if(string.toCharArray()[i] == '%')
				list.add(i);
		}
		return list;
	}
	
	/**
	 * Gets the indexes of the arguments
	 * that would match with parameters
	 * 
	 * @param string The string array
	 * @return Indexes of arguments that are associated
	 * with parameters
	 */
	public List<Integer> getInlineParameterIndexes(String[] string) {
		// Segment positions holding exactly "%", e.g. [1] for ["give", "%", "item"].
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < string.length; i++) {
			if(string[i].equals("%"))
				list.add(i);
		}
		return list;
	}
	
	/**
	 * Checks if this command matches
	 * the given path. This is
	 * necessary for subcommands that
	 * use inline arguments.
	 * 
	 * @param path The path
	 * @return If they match
	 */
	public boolean matchesPath(String path) {
		String[] own = getPath().split("\\.");
		String[] given = path.split("\\.");
		for (int i = 0; i < own.length; i++) {
			// "%" matches any segment. The given path needs at least as many segments as this one,
			// or the index goes out of bounds.
			if(!own[i].equals(given[i]) && !own[i].equals("%"))
				return false;
		}
		return true;
	}
	
	/**
	 * Checks if the given path is written
	 * in a correct format. Is checked
	 * during the initialization of this command
	 * 
	 * @return If the path is correct formed
	 */
	public boolean hasCorrectFormedPath() {
		// The empty root path is valid. Otherwise segments are separated by single dots and
		// contain no whitespace, dot or '%' unless they are exactly "%". The last segment must be
		// literal: "give.%.item" passes, while "give.%" and "give..item" fail.
		if((!getPath().equals("") && !getPath().matches("(([^\\.\\s\\%]+|%)(\\.([^\\.\\s\\%]+|%))*\\.)?[^\\s\\.\\%]+")))
			return false;
		return true;
	}
}
