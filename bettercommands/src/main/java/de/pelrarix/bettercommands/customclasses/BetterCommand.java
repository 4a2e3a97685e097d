package de.pelrarix.bettercommands.customclasses;

import de.pelrarix.bettercommands.Main;
import de.pelrarix.bettercommands.customclasses.config.BetterCommandConfig;
import de.pelrarix.bettercommands.customclasses.config.ConfigRegistry;
import de.pelrarix.bettercommands.customclasses.parameter.ParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.plugin.Plugin;

/**
 * The better command class. Supports all
 * features
 */
public class BetterCommand extends BukkitCommand implements BetterCommandConfig {
	
	/*
	 * Instances list
	 */
	private static ArrayList<BetterCommand> betterCommands = new ArrayList<>();
	
	/**
	 * Gets a better command with
	 * an original command
	 * 
	 * @param command Expected command
	 * @return The better command
	 */
	public static BetterCommand getBetterCommand(String command) {
		// Linear search: the first registered command with this name wins, and null is returned
		// when none matches.
		for (BetterCommand bc : betterCommands) {
			if(bc.getCommand().equals(command)){
				return bc;
			}
		}
		return null;
	}
	
	/**
	 * The command to execute to 
	 * execute this command
	 */
	private String command;
	/**
	 * All subcommands for this command
	 */
	private List<SubCommand> subCommands;
	/**
	 * The root permission for this command.
	 * If set to {@code null}, the root permission
	 * is disabled
	 */
	private String rootPermission;
	/**
	 * The plugin name it is registered with
	 */
	private String plugin;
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
	private ChatColor subNormalColor;
	private ChatColor successColor;
	private ChatColor failedColor;
	private ChatColor highlightColor;
	private ChatColor subHighlightColor;
	private ChatColor minorColor;
	
	public BetterCommand(Plugin plugin, String command, String... aliases) {
		super(command);
		// A null plugin yields an empty name. That name is also the key for the config lookup, and
		// the root permission is then the bare command name.
		this.plugin = plugin != null ? plugin.getName() : "";
		this.command = command;
		subCommands = new ArrayList<>();
		// Example: plugin "Shop" and command "buy" give the root permission "Shop.buy".
		this.rootPermission = (plugin != null ? plugin.getName() + "." : "") + command;
		if(aliases != null)
			setAliases(Arrays.asList(aliases));
		((CraftServer) Bukkit.getServer()).getCommandMap().register(command, this);
		// Instances are never removed from the static list, so getBetterCommand keeps finding
		// them.
		betterCommands.add(this);
		/*
		 * Set default values from the plugin's config
		 */
		setHelpMessage(getConfig().getHelpMessage());
		setCastErrorMessage(getConfig().getCastErrorMessage());
		setPermissionDeniedMessage(getConfig().getPermissionDeniedMessage());
		setSyntaxErrorMessage(getConfig().getSyntaxErrorMessage());
		setInvalidSenderMessage(getConfig().getInvalidSenderMessage());
		setPrefix(getConfig().getPrefix());
		setNormalColor(getConfig().getNormalColor());
		setSubNormalColor(getConfig().getSubNormalColor());
		setSuccessColor(getConfig().getSuccessColor());
		setFailedColor(getConfig().getFailedColor());
		setHighlightColor(getConfig().getHighlightColor());
		setSubHighlightColor(getConfig().getSubHighlightColor());
		setMinorColor(getConfig().getMinorColor());
	}

	/**
	 * Constructor to create a new
	 * better command
	 * 
	 * @param command The command name
	 * @param aliases Aliases
	 */
	public BetterCommand(String command, String... aliases) {
		this(Main.getInstance(), command, aliases);
	}
	
	public String getCommand() {
		return command;
	}

	/**
	 * Sets the root permission
	 * 
	 * @param rootPermission The root permission
	 */
	public void setRootPermission(String rootPermission) {
		// null disables the permission. Subcommands read the root permission only when
		// constructed, so a change here does not reach subcommands that already exist.
		this.rootPermission = rootPermission;
	}
	
	/**
	 * Gets the root permission
	 * 
	 * @return The root permission
	 */
	public String getRootPermission() {
		return rootPermission;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		CommandValue[] cArgs = new CommandValue[args.length];
		// Every raw argument is wrapped, including path segments; internalExecute later drops the
		// literal ones.
		for(int i = 0; i < args.length; i++) cArgs[i] = new CommandValue(args[i]);
		/*
		 * Without arguments and without a root subcommand, show the help
		 */
		if(args.length == 0 && getSubCommand("") == null && getSubCommand("help") != null) {
			getSubCommand("help").internalExecute(sender, cArgs);
			return true;
		}
		/*
		 * Otherwise search for matching subcommand
		 */
		SubCommand sc = null;
		// Scans from the longest candidate path (all arguments) down to length 0, which is the
		// root path "". At each length, literal paths are tried before paths containing "%", so
		// for the arguments "set x" the path "set.x" is checked before "set.%".
		for (int i = args.length; i >= 0; i--) {
			/*
			 * Firstly, first check for non argument paths
			 */
			for (SubCommand current : getInlineArgumentlessSubCommands(i)) {
				// Joins the first i arguments with dots to compare them against dotted paths. For
				// "give steve item 5" and i = 3 this is "give.steve.item". matchesPath needs both
				// sides to have i segments, which holds because only subcommands of path length i
				// are tried.
				if(current.matchesPath(String.join(".", Arrays.copyOf(args, i)))) {
					sc = current;
					break;
				}
			}
			if(sc != null)
				break;
			/*
			 * Secondly, look for argumented. These are more heavy
			 */
			for (SubCommand current : getInlineArgumentedSubCommands(i)) {
				if(current.matchesPath(String.join(".", Arrays.copyOf(args, i)))) {
					sc = current;
					break;
				}
			}
			if(sc != null)
				break;
		}
		// The arguments left after the path must lie between the minimum and maximum parameter
		// counts, and a maximum of -1 means no upper bound. Example: path "give.%.item" with one
		// required and one optional parameter accepts 4 or 5 arguments.
		if(sc != null && (sc.getMaxParameterLength() >= args.length - sc.getPathLength() || sc.getMaxParameterLength() == -1) && 
				args.length - sc.getPathLength() >= sc.getMinParameterLength())
			sc.internalExecute(sender, cArgs);
		else if (sc != null){//Show syntax error
			// A matching path with the wrong argument count gets the syntax error, with the full
			// usage as $0.
			sc.sendMessage(sender, sc.getSyntaxErrorMessage(), sc.getUsage(true));
		} else {
			// When nothing matches and no help subcommand exists, the sender receives no message.
			if(getSubCommand("help") != null)
				getSubCommand("help").internalExecute(sender, cArgs);
		}
		// Always reports the command as handled, so Bukkit never prints its own usage text and all
		// feedback comes from the branches above.
		return true;
	}
	
	/**
	 * Registers a sub command to this
	 * command
	 * 
	 * @param subCommand A subcommand
	 */
	public void registerSubCommand(SubCommand subCommand) {
		// Duplicate paths are rejected with a message on standard error, and the first
		// registration stays.
		if(getSubCommand(subCommand.getPath()) != null) {
			System.err.println("[BetterCommand] Cannot register subcommand " + subCommand.getPath() + ". Path does already exist");
			return;
		}
		// A malformed path is dropped here without another message, since the SubCommand
		// constructor already reported it.
		if(subCommand.hasCorrectFormedPath())
			subCommands.add(subCommand);
	}
	
	/**
	 * Registers a build in help command
	 * for this command
	 * 
	 */
	public void registerHelpSubCommand() {
		registerSubCommand(new SubCommand(this, "help") {
			
			@Override
			public void register() {
				this.setHelpMessage("Help command");
			}
			
			@Override
			public void execute(CommandSender sender, ParameterSet parameterSet) {
				// The bound is inclusive because path lengths run from 0 up to getMaxArguments.
				// Listing by length, with literal paths before "%" paths, follows the lookup order
				// in execute.
				for (int i = 0; i <= getMaxArguments(); i++) {
					for (SubCommand subCommand : getInlineArgumentlessSubCommands(i)) {
						// One help line, e.g. "/shop give <player> item [amount] - ...". For the
						// root path "" no space follows the command name.
						subCommand.sendMessage(sender, getSubHighlightColor() + "/" + subCommand.getCommand().getName() + (!subCommand.getPath().equals("") ? " " : "") + getNormalColor() + subCommand.getUsage(false) + getMinorColor() + " - " + getSubNormalColor() + subCommand.getHelpMessage());
					}
					for (SubCommand subCommand : getInlineArgumentedSubCommands(i)) {
						subCommand.sendMessage(sender, getSubHighlightColor() + "/" + subCommand.getCommand().getName() + (!subCommand.getPath().equals("") ? " " : "") + getNormalColor() + subCommand.getUsage(false) + getMinorColor() + " - " + getSubNormalColor() + subCommand.getHelpMessage());
					}
				}
			}
		});
	}
	
	private int getMaxArguments() {
		int ret = 0;
		for (SubCommand subCommand : subCommands) {
			// "".split gives one element, so the root path counts as 1 here even though its path
			// length is 0.
			ret = Math.max(ret, subCommand.getPath().split("\\.").length);
		}
		return ret;
	}
	
	/**
	 * Gets all inline arguments subcommands
	 * for the given length
	 * 
	 * @param paraLength Parameter length
	 * @return All inline arguments with
	 * given parameter length
	 */
	private List<SubCommand> getInlineArgumentedSubCommands(int paraLength) {
		List<SubCommand> ret = new ArrayList<>();
		for (SubCommand subCommand : subCommands) {
			// A path counts as argumented as soon as it contains a "%" anywhere.
			if(subCommand.getPathLength() == paraLength && subCommand.getInlineParameterIndexes(subCommand.getPath()).size() > 0)
				ret.add(subCommand);
		}
		return ret;
	}
	
	/**
	 * Gets all subcommands without inline
	 * arguments for the given length
	 * 
	 * @param paraLength Parameter length
	 * @return All subcommands without inline
	 * arguments with given parameter length
	 */
	private List<SubCommand> getInlineArgumentlessSubCommands(int paraLength) {
		List<SubCommand> ret = new ArrayList<>();
		for (SubCommand subCommand : subCommands) {
			if(subCommand.getPathLength() == paraLength && subCommand.getInlineParameterIndexes(subCommand.getPath()).size() == 0)
				ret.add(subCommand);
		}
		return ret;
	}
	
	/**
	 * Gets a sub command from
	 * the given path
	 * 
	 * @param path Expected path
	 * @return Subcommand or {@code null}
	 * if not found
	 */
	public SubCommand getSubCommand(String path) {
		for (SubCommand subCommand : subCommands) {
			if(subCommand.getPath().equals(path))
				return subCommand;
		}
		return null;
	}
	
	/**
	 * Gets the config
	 * 
	 * @return The betterconfig
	 */
	private BetterCommandConfig getConfig() {
		// Looked up by plugin name, which is empty when the command was created without a plugin.
		return ConfigRegistry.getConfig(plugin);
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

	@Override
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public ChatColor getSubNormalColor() {
		return subNormalColor;
	}

	public void setSubNormalColor(ChatColor subNormalColor) {
		this.subNormalColor = subNormalColor;
	}
	@Override
	public ChatColor getSubHighlightColor() {
		return subHighlightColor;
	}

	public void setSubHighlightColor(ChatColor subHighlightColor) {
		this.subHighlightColor = subHighlightColor;
	}
}
