/*
 * Drives the patcher commands through the console. The loaded patcher and its options are global,
 * so the tests run in a fixed order: the first needs no patcher loaded yet, and the hard-patch
 * tests set soft back to true. The soft patch is expected to re-add a column and rename another,
 * the hard one to rebuild the table with its rows, a failing hard patch to leave the rows in an
 * _unpatched table, and a caller's own patcher to receive its option and alter map.
 */
package de.pelrarix.spidermysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.builder.MySQLClass;
import de.pelrarix.spidermysql.customclasses.builder.MySQLField;
import de.pelrarix.spidermysql.customclasses.builder.Primary;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.builder.Unique;
import de.pelrarix.spidermysql.customclasses.registry.patcher.PatcherRegistry;
import de.pelrarix.spidermysql.customclasses.registry.patcher.PatcherValue;
import de.pelrarix.spidermysql.customclasses.registry.patcher.TablePatcher;
import de.pelrarix.spidermysql.customclasses.table.TableClass;
import de.pelrarix.spidermysql.utils.ConfigValues;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatcherTest {

	@MySQLClass(adjustFields = true)
	static class Member {
		@Primary
		private int id;
		@Unique(name = "nick_key")
		private String nickName;
		private int score;

		Member(int id, String nickName, int score) {
			this.id = id;
			this.nickName = nickName;
			this.score = score;
		}
	}

	@MySQLClass
	static class Level {
		@Primary
		private int id;
		@MySQLField(notNull = true)
		private int level;
	}

	static List<String> sql(String line) {
		return TestServer.console("spidermysql " + line);
	}

	/**
	 * Drops and rebuilds t_member from Member and inserts two rows, so each test patches a table
	 * in a known state.
	 */
	static TableClass members() {
		TestServer.sql("DROP TABLE IF EXISTS t_member");
		new TableBuilder("t_member").addFieldsOfClass(Member.class).build();
		TableClass table = new TableClass("t_member");
		table.insert(new Member(1, "ann", 10));
		table.insert(new Member(2, "bob", 20));
		return table;
	}

	static List<String> clean() {
		return Arrays.asList("[SpiderMySQL] ====================", "Checking table t_member...", "No differences found.");
	}

	@Test
	@Order(1)
	void setAddalterAndPatchNeedALoadedPatcher() {
		// Order 1 must stay first: once any test loads a patcher, these commands no longer refuse.
		assertEquals(Arrays.asList("[SpiderMySQL] No patcher loaded"), sql("patcher set soft false"));
		assertEquals(Arrays.asList("[SpiderMySQL] No patcher loaded"), sql("patcher addalter a b"));
		assertEquals(Arrays.asList("[SpiderMySQL] No patcher loaded"), sql("patch t_member"));
	}

	@Test
	@Order(2)
	void infoListAndLoadNameThePatcher() {
		assertEquals(Arrays.asList("There are the following patcher available:", "Patcher default"), sql("patcher list"));
		// The default patcher lists one option, soft, which starts as true.
		assertEquals(Arrays.asList("Patcher default", "Description: SpiderMySQL - Default patcher | Suitable for all patches", "Option soft = true"), sql("patcher info default"));
		assertEquals(Arrays.asList("[SpiderMySQL] Patcher not found"), sql("patcher info nosuch"));
		assertEquals(Arrays.asList("[SpiderMySQL] Patcher not found"), sql("patcher load nosuch"));
		assertEquals(Arrays.asList("Loaded patcher default"), sql("patcher load default"));
		assertEquals(Arrays.asList("[SpiderMySQL] The patcher has no option hard"), sql("patcher set hard true"));
		assertEquals(Arrays.asList("[SpiderMySQL] Table not found"), sql("patch nosuch"));
	}

	@Test
	@Order(3)
	void softPatchAddsAndRenames() {
		members();
		// Dropping score and renaming nick_name to nick by hand gives the soft patch a column to
		// add and a column to rename.
		TestServer.sql("ALTER TABLE t_member DROP COLUMN score", "ALTER TABLE t_member CHANGE nick_name nick varchar(50)");
		sql("patcher load default");
		assertEquals(Arrays.asList("Option soft set"), sql("patcher set soft true"));
		// addalter maps the old column nick to nick_name, so the patch renames it and keeps its
		// data, as bob's row shows afterwards.
		assertEquals(Arrays.asList("Alter added"), sql("patcher addalter nick nick_name"));
		List<String> errors = new ArrayList<>();
		// The global exception handler collects errors during the patch and is reset in finally.
		ConnectionManager.setExceptionHandler((exception, fatal) -> errors.add(exception.getMessage()));
		try {
			assertEquals(Arrays.asList("Table t_member was patched"), sql("patch t_member"));
		} finally {
			ConnectionManager.setExceptionHandler((exception, fatal) -> System.err.println("[SpiderMySQL] " + exception.getMessage()));
		}
		assertEquals(Arrays.asList(), errors);
		assertEquals(clean(), sql("check t_member"));
		assertEquals("bob", new TableClass("t_member").get("id:2").getFirstString("nick_name"));
	}

	@Test
	@Order(4)
	void hardPatchRebuildsWithTheRows() {
		members();
		// The hard patch must undo a dropped key, a changed type and an extra column, and copy
		// back a value holding ; and :.
		TestServer.sql("ALTER TABLE t_member DROP KEY nick_key", "ALTER TABLE t_member MODIFY score varchar(10)", "ALTER TABLE t_member ADD COLUMN extra int(11)", "UPDATE t_member SET nick_name = 'b;o:b' WHERE id = 2");
		sql("patcher load default");
		// soft false selects the rebuild; soft is set back to true afterwards because the option
		// stays on the loaded patcher for later tests.
		sql("patcher set soft false");
		assertEquals(Arrays.asList("Table t_member was patched"), sql("patch t_member"));
		sql("patcher set soft true");
		assertEquals(clean(), sql("check t_member"));
		TableClass table = new TableClass("t_member");
		assertEquals(Arrays.asList("1 ann 10", "2 b;o:b 20"), Arrays.asList(table.get("id:1").getFirstString("id") + " " + table.get("id:1").getFirstString("nick_name") + " " + table.get("id:1").getFirstString("score"),
				table.get("id:2").getFirstString("id") + " " + table.get("id:2").getFirstString("nick_name") + " " + table.get("id:2").getFirstString("score")));
	}

	@Test
	@Order(5)
	void hardPatchThatCannotPutTheRowsBackKeepsThem() {
		// t_level is created by hand with only an id column and one row, then Level, which adds a
		// NOT NULL level column, is registered over it; the hard patch is expected to fail and
		// leave the row in t_level_unpatched.
		TestServer.sql("DROP TABLE IF EXISTS t_level", "DROP TABLE IF EXISTS t_level_unpatched", "CREATE TABLE t_level (id int(11) NOT NULL, PRIMARY KEY (id)) ENGINE=InnoDB", "INSERT INTO t_level VALUES (1)");
		new TableBuilder("t_level").addFieldsOfClass(Level.class).build();
		sql("patcher load default");
		sql("patcher set soft false");
		assertEquals(Arrays.asList("[SpiderMySQL] Table t_level could not be patched"), sql("patch t_level"));
		sql("patcher set soft true");
		assertEquals("1", new TableClass("t_level_unpatched").get().getFirstString("id"));
		TestServer.sql("DROP TABLE t_level_unpatched");
	}

	@Test
	@Order(6)
	void callersOwnPatcherRunsThroughTheCommands() {
		List<String> patched = new ArrayList<>();
		// The initializer block adds the option limit with default 1; patch records the table
		// name, limit and alter map and returns false, which the command reports as could not be
		// patched.
		TablePatcher own = new TablePatcher("own", "Counts") {
			{
				addValue(new PatcherValue("limit", 1));
			}

			@Override
			public boolean patch(TableClass table) {
				patched.add(table.getTableName() + " " + getValue("limit").asInt() + " " + getAlter());
				return false;
			}
		};
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setErr(new PrintStream(printed));
			// With the table registry disabled, registration is refused with a message on standard
			// error and the patcher stays unknown; the flag and the stream are restored in
			// finally.
			ConfigValues.ENABLE_TABLE_REGISTRY = false;
			PatcherRegistry.registerPatcher(own);
		} finally {
			ConfigValues.ENABLE_TABLE_REGISTRY = true;
			System.setErr(err);
		}
		assertEquals("[SpiderMySQL] Cannot register table patcher when the table registry is not enabled\n", printed.toString());
		assertNull(PatcherRegistry.getPatcher("own"));
		PatcherRegistry.registerPatcher(own);
		members();
		assertEquals(Arrays.asList("There are the following patcher available:", "Patcher default", "Patcher own"), sql("patcher list"));
		sql("patcher load own");
		// limit 3 replaces the default 1, and addalter a b shows up as the alter map {a=b}.
		sql("patcher set limit 3");
		sql("patcher addalter a b");
		assertEquals(Arrays.asList("[SpiderMySQL] Table t_member could not be patched"), sql("patch t_member"));
		assertEquals(Arrays.asList("t_member 3 {a=b}"), patched);
	}
}
