package de.pelrarix.spidermysql;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.entity.Player;

/**
 * The stand-in server with the plugins on the test class path, started once for all tests.
 */
public class TestServer {

	public static final CraftServer SERVER = start();

	private static CraftServer start() {
		CraftServer server = new CraftServer();
		Bukkit.setServer(server);
		try {
			server.loadPlugins();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.enablePlugins();
		return server;
	}

	/**
	 * Runs a command line as the sender; gives what it was sent, colour codes stripped.
	 */
	public static List<String> run(Sender sender, String line) {
		sender.messages.clear();
		SERVER.dispatchCommand(sender, line);
		List<String> plain = new ArrayList<>();
		for (String message : sender.messages) {
			plain.add(ChatColor.stripColor(message));
		}
		return plain;
	}

	public static List<String> console(String line) {
		return run(new Sender(true), line);
	}

	public static void sql(String... statements) {
		for (String statement : statements) {
			ConnectionManager.insertStatement(statement);
		}
	}

	/**
	 * A sender that keeps its messages; it holds every permission or none.
	 */
	public static class Sender implements CommandSender {

		public final List<String> messages = new ArrayList<>();
		private final boolean permitted;

		public Sender(boolean permitted) {
			this.permitted = permitted;
		}

		@Override
		public void sendMessage(String message) {
			messages.add(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return permitted;
		}
	}

	public static class TestPlayer extends Sender implements Player {

		public TestPlayer(boolean permitted) {
			super(permitted);
		}
	}
}
