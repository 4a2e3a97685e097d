/*
 * Checks how a command routes typed lines to its sub commands, using one shop command built once
 * when the class loads. Each sub command made by recording appends its path and bound values to
 * the static calls list, and run clears that list, dispatches a line through the test server and
 * returns a copy. The tests compare usage, help and refusal messages, the fallback config for a
 * command without a plugin, and the errors printed to standard error for malformed registrations.
 */
package de.pelrarix.bettercommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.pelrarix.bettercommands.customclasses.BetterCommand;
import de.pelrarix.bettercommands.customclasses.SubCommand;
import de.pelrarix.bettercommands.customclasses.config.ConfigRegistry;
import de.pelrarix.bettercommands.customclasses.config.DefaultConfig;
import de.pelrarix.bettercommands.customclasses.parameter.ParameterSet;
import de.pelrarix.bettercommands.customclasses.parameter.ParameterType;
import de.pelrarix.spidermysql.TestServer;
import de.pelrarix.spidermysql.TestServer.Sender;
import de.pelrarix.spidermysql.TestServer.TestPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

class BetterCommandTest {

	static final List<String> calls = new ArrayList<>();
	static final Plugin SHOP = () -> "Shop";
	/**
	 * Static fields initialise in text order, so calls and SHOP must stay above this line:
	 * createShop uses SHOP, and its sub commands add to calls when run.
	 */
	static final BetterCommand shop = createShop();

	/**
	 * Registers the parameters given as name:TYPE and records which sub command ran with the
	 * values bound to them.
	 */
	static SubCommand recording(BetterCommand command, String path, String... parameters) {
		return new SubCommand(command, path) {
			@Override
			public void register() {
				// Each name:TYPE string is split at the colon, so "amount:OPTIONAL" adds a
				// parameter named amount of type OPTIONAL; an unknown type name makes valueOf
				// throw.
				for (String parameter : parameters) {
					addParameter(parameter.split(":")[0], ParameterType.valueOf(parameter.split(":")[1]));
				}
			}

			@Override
			public void execute(CommandSender sender, ParameterSet parameterSet) {
				// The record starts with the path and adds one word per declared parameter, with
				// "-" for an unset one, so "shop give bob item" records "give.%.item bob -".
				List<String> call = new ArrayList<>(Collections.singletonList(getPath()));
				for (String parameter : parameters) {
					String name = parameter.split(":")[0];
					call.add(parameterSet.isSet(name) ? parameterSet.getParameter(name).asString() : "-");
				}
				calls.add(String.join(" ", call));
			}
		};
	}

	static BetterCommand createShop() {
		// Reading SERVER first makes the TestServer class initialise before the config and command
		// are registered.
		TestServer.SERVER.getPlugins();
		ConfigRegistry.registerConfig(SHOP, new DefaultConfig() {
			@Override
			public ChatColor getFailedColor() {
				return ChatColor.BLUE;
			}
		});
		BetterCommand command = new BetterCommand(SHOP, "shop", "store");
		command.registerHelpSubCommand();
		// % marks an inline slot filled by the first parameter, so this path reads give <player>
		// item, with amount as an optional trailing word; the literal path give.all.item
		// registered next is expected to win for the words give all item.
		SubCommand inline = recording(command, "give.%.item", "player:CONSTRAINT", "amount:OPTIONAL");
		inline.setHelpMessage("Gives an item");
		command.registerSubCommand(inline);
		command.registerSubCommand(recording(command, "give.all.item"));
		command.registerSubCommand(recording(command, "give", "target:CONSTRAINT"));
		command.registerSubCommand(recording(command, "say", "words:CONSTRAINT_ARRAY"));
		SubCommand secret = recording(command, "secret");
		secret.setPlayerOnly(true);
		command.registerSubCommand(secret);
		return command;
	}

	static List<String> run(CommandSender sender, String line) {
		calls.clear();
		TestServer.SERVER.dispatchCommand(sender, line);
		return new ArrayList<>(calls);
	}

	@Test
	void commandRunsSubCommandWithItsValues() {
		assertEquals(Arrays.asList("give.%.item steve 5"), run(new Sender(true), "shop give steve item 5"));
	}

	@Test
	void pathsMatchLiteralFirstAndLongestFirst() {
		Sender sender = new Sender(true);
		assertEquals(Arrays.asList("give.all.item"), run(sender, "store give all item"));
		assertEquals(Arrays.asList("give.%.item bob -"), run(sender, "shop give bob item"));
		assertEquals(Arrays.asList("give bob"), run(sender, "shop give bob"));
		assertEquals(Arrays.asList("say hello big world"), run(sender, "shop say hello big world"));
		assertEquals("Shop.shop.give.%.item", shop.getSubCommand("give.%.item").getPermission());
		// Here length beats literal text: "to all now" could match to.all with now as its optional
		// note, yet to.%.now, which uses all three words, is expected to run with all bound to
		// who.
		BetterCommand pay = new BetterCommand(SHOP, "pay");
		pay.registerSubCommand(recording(pay, "to.all", "note:OPTIONAL"));
		pay.registerSubCommand(recording(pay, "to.%.now", "who:CONSTRAINT"));
		assertEquals(Arrays.asList("to.%.now all"), run(sender, "pay to all now"));
	}

	@Test
	void wrongCountHelpAndRefusalsAnswerInTheSendersColours() {
		Sender sender = new Sender(true);
		TestServer.run(sender, "shop give steve item 5 6");
		assertEquals(Arrays.asList(ChatColor.BLUE + "Usage: /shop give <player> item [amount]"), sender.messages);
		assertEquals(Arrays.asList("Usage: /shop say <words...>"), TestServer.run(sender, "shop say"));

		// In the expected help, one-word paths come first in registration order, then the
		// three-word ones; an unknown sub command shows the same list.
		List<String> help = Arrays.asList("/shop help - Help command", "/shop give <target> - No help available",
				"/shop say <words...> - No help available", "/shop secret - No help available",
				"/shop give all item - No help available", "/shop give <player> item [amount] - Gives an item");
		assertEquals(help, TestServer.run(sender, "shop"));
		assertEquals(help, TestServer.run(sender, "shop nosuch thing"));

		// The denied sender gets the blue permission refusal, a sender that is not a player is
		// refused the player-only secret, and a TestPlayer runs it.
		Sender denied = new Sender(false);
		TestServer.run(denied, "shop give steve item");
		assertEquals(Arrays.asList(ChatColor.BLUE + "Permision denied"), denied.messages);
		assertEquals(Arrays.asList("This command is only for players"), TestServer.run(sender, "shop secret"));
		assertEquals(Arrays.asList("secret"), run(new TestPlayer(true), "shop secret"));

		shop.getSubCommand("say").sendMessage(sender, "&a$0 has $1", "steve", 3);
		assertEquals(ChatColor.GREEN + "steve has 3", sender.messages.get(sender.messages.size() - 1));
	}

	@Test
	void commandWithoutConfigGetsTheDefaultOneAndAPrefixLeadsMessages() {
		// Without a plugin the command falls back to the BetterCommands root permission and the
		// default config, so its usage line carries no blue prefix.
		BetterCommand plain = new BetterCommand("plain");
		plain.registerSubCommand(recording(plain, "go", "what:CONSTRAINT"));
		assertEquals("BetterCommands.plain", plain.getRootPermission());
		assertEquals(Arrays.asList("Usage: /plain go <what>"), TestServer.console("plain go"));
		assertEquals(Arrays.asList("[SpiderMySQL] Patcher not found"), TestServer.console("sql patcher info nosuch"));
	}

	@Test
	void usageNamesEachInlineParameterInItsPlace() {
		assertEquals("/shop pair <a> go <b> now", recording(shop, "pair.%.go.%.now", "a:CONSTRAINT", "b:CONSTRAINT").getUsage(true));
	}

	@Test
	void malformedRegistrationsAreRefused() {
		// Standard error is swapped for a buffer to capture the registration errors, and restored
		// in finally so later tests print normally even if an assertion fails.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed));
		try {
			BetterCommand command = new BetterCommand(SHOP, "refused");
			command.registerSubCommand(recording(command, "a"));
			command.registerSubCommand(recording(command, "a"));
			command.registerSubCommand(recording(command, "b.%"));
			// c and d are never passed to registerSubCommand, so their errors come from
			// constructing them. Each keeps only its first parameter: nothing may follow an array,
			// and in d the constraint after an optional is refused and Maybe counts as a duplicate
			// of maybe, so names are compared without case.
			SubCommand c = recording(command, "c", "rest:OPTIONAL_ARRAY", "after:OPTIONAL");
			SubCommand d = recording(command, "d", "maybe:OPTIONAL", "must:CONSTRAINT", "Maybe:OPTIONAL");
			assertEquals(1, c.getParameters().size());
			assertEquals(1, d.getParameters().size());
			assertNull(command.getSubCommand("b.%"));
		} finally {
			System.setErr(err);
		}
		assertEquals(Arrays.asList("[BetterCommand] Cannot register subcommand a. Path does already exist",
				"[BetterCommands] Invalid path format for command 'refused' (Path: b.%)",
				"[BetterCommands] Command refused (b.%) does contain to few parameters. Registering placeholder parameters...",
				"[BetterCommands] Cannot register parameter after an array (Command: refused | Path: c)",
				"[BetterCommands] Cannot register a contraint parameter after an optional parameter (Command: refused | Path: d)",
				"[BetterCommands] Cannto register paremeters with the same name (Command: refused | Path: d)"),
				Arrays.asList(printed.toString().trim().split("\n")));
	}
}
