/*
 * Checks that starting the test server enables the plugin, giving it a working database connection
 * and a help command that lists every sub command.
 */
package de.pelrarix.spidermysql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.table.RecordResult;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void enabledPluginConnectsAndListsSubCommands() {
		// Reading SERVER starts the test server once, which loads and enables the plugin before
		// the query below.
		TestServer.SERVER.getPlugins();
		// The result of SELECT 1 is read back as the text "1".
		assertEquals("1", new RecordResult(ConnectionManager.resultStatement("SELECT 1 AS one")).getFirstString("one"));
		// The lines are compared in order, with colour codes stripped by TestServer.run and sent
		// to a console sender that holds every permission.
		assertEquals(Arrays.asList(
				"[SpiderMySQL] /spidermysql help - Help command",
				"[SpiderMySQL] /spidermysql check [table] - Command to check differences in the registered table class and its database counterpart",
				"[SpiderMySQL] /spidermysql patch <table> - Patches a registered table with the loaded table patcher",
				"[SpiderMySQL] /spidermysql patcher list - Shows all registered table patchers",
				"[SpiderMySQL] /spidermysql patcher info <test> - Shows information about a table patcher",
				"[SpiderMySQL] /spidermysql patcher load <patcher> - Loads a table patcher for the next patcher commands",
				"[SpiderMySQL] /spidermysql patcher set <option> <value> - Sets an option of the loaded table patcher",
				"[SpiderMySQL] /spidermysql patcher addalter <database> <ram> - Tells the loaded table patcher that a database column is renamed in the RAM"),
				TestServer.console("spidermysql help"));
	}
}
