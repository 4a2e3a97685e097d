/*
 * Builds tables from annotated classes and by hand, then runs "spidermysql check" on the console
 * and compares its report line by line. The first test expects every table built through
 * TableBuilder to check clean, including a unique key, defaults and a foreign key, even while
 * test_backup holds differing copies of two of them. The second alters t_place by hand and expects
 * each change to be listed, and the third checks an unknown table.
 */
package de.pelrarix.spidermysql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.pelrarix.spidermysql.customclasses.builder.ColumnType;
import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.MySQLClass;
import de.pelrarix.spidermysql.customclasses.builder.MySQLField;
import de.pelrarix.spidermysql.customclasses.builder.Primary;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.builder.Unique;
import de.pelrarix.spidermysql.customclasses.registry.TableRegistry;
import de.pelrarix.spidermysql.customclasses.table.ForeignKeyAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class CheckTest {

	@MySQLClass
	static class Plain {
		private int a;
		private String b;
		private float c;
	}

	static class Inline {
		@MySQLField(isPrimaryKey = true, autoIncrement = true, notNull = true)
		private long id;
		@MySQLField(type = ColumnType.TEXT)
		private String text;
		private String ignored;
	}

	/**
	 * With adjustFields the field placeName becomes the column place_name, which the differences
	 * test then shrinks from varchar(50) to varchar(20).
	 */
	@MySQLClass(adjustFields = true)
	static class Place {
		@Primary
		private int id;
		@Unique(name = "name_key")
		private String placeName;
		private short level;
		private boolean open;
		private Location spot;
		private JSONObject extra;
	}

	/**
	 * A null table checks every registered table.
	 */
	static List<String> check(String table) {
		return TestServer.console("spidermysql check" + (table == null ? "" : " " + table));
	}

	static List<String> clean(String table) {
		return Arrays.asList("[SpiderMySQL] ====================", "Checking table " + table + "...", "No differences found.");
	}

	@Test
	void keysDefaultsAndForeignKeysCheckClean() {
		TestServer.sql("DROP TABLE IF EXISTS t_visit", "DROP TABLE IF EXISTS t_place", "DROP TABLE IF EXISTS t_plain", "DROP TABLE IF EXISTS t_inline");
		// The registry persists across tests, so it is emptied to make the no-tables message
		// appear first.
		TableRegistry.getRegisteredRamTables().clear();
		assertEquals(Arrays.asList("[SpiderMySQL] There are no tables to check"), check(null));
		new TableBuilder("t_plain").addFieldsOfClass(Plain.class).build();
		new TableBuilder("t_inline").addFieldsOfClass(Inline.class).build();
		new TableBuilder("t_place").addFieldsOfClass(Place.class).build();
		// The table MySQLField is written out in full because its simple name clashes with the
		// imported builder annotation.
		de.pelrarix.spidermysql.customclasses.table.MySQLField count = new de.pelrarix.spidermysql.customclasses.table.MySQLField("count", ColumnType.INT);
		count.setDefaultValue(5);
		de.pelrarix.spidermysql.customclasses.table.MySQLField note = new de.pelrarix.spidermysql.customclasses.table.MySQLField("note", ColumnType.STRING);
		note.setDefaultValue("none");
		// Links t_visit.place_id to t_place.id, so t_place has to exist before t_visit is built.
		ForeignKey fKey = new ForeignKey("fk_visit_place", "t_place", ForeignKeyAction.CASCADE, ForeignKeyAction.RESTRICT);
		fKey.setReferenceColumns(new String[] {"id"});
		fKey.setTargetColumns(new String[] {"place_id"});
		new TableBuilder("t_visit").addField(new de.pelrarix.spidermysql.customclasses.table.MySQLField("place_id", ColumnType.INT))
				.addField(count).addField(note).addForeignKey(fKey).build();
		TestServer.sql("CREATE DATABASE IF NOT EXISTS test_backup", "DROP TABLE IF EXISTS test_backup.t_visit", "DROP TABLE IF EXISTS test_backup.t_place",
				"CREATE TABLE test_backup.t_place (id int(11) NOT NULL, PRIMARY KEY (id)) ENGINE=InnoDB",
				"CREATE TABLE test_backup.t_visit (place_id int(11), CONSTRAINT fk_visit_place FOREIGN KEY (place_id) REFERENCES test_backup.t_place (id)) ENGINE=InnoDB");
		List<String> all = new ArrayList<>();
		// The report follows the order the tables were built in.
		for (String table : new String[] {"t_plain", "t_inline", "t_place", "t_visit"}) {
			all.addAll(clean(table));
		}
		assertEquals(all, check(null));
	}

	@Test
	void differencesMadeByHandAreListed() {
		// t_visit is dropped first because its foreign key references t_place.
		TestServer.sql("DROP TABLE IF EXISTS t_visit", "DROP TABLE IF EXISTS t_place");
		new TableBuilder("t_place").addFieldsOfClass(Place.class).build();
		// Four hand changes: a dropped column, an added one, a shorter place_name and a dropped
		// unique key.
		TestServer.sql("ALTER TABLE t_place DROP COLUMN level", "ALTER TABLE t_place ADD COLUMN stranger int(11)",
				"ALTER TABLE t_place MODIFY place_name varchar(20)", "ALTER TABLE t_place DROP KEY name_key");
		List<String> lines = check("t_place");
		assertEquals(Arrays.asList("[SpiderMySQL] ====================", "Checking table t_place...", "There are the following differences:", "Field differences:"), lines.subList(0, 4));
		// The three field lines are compared as a set, so the test does not fix their order.
		assertEquals(new HashSet<>(Arrays.asList("Field level was not found in the database", "Field stranger was not found in the RAM",
				"RAM: place_name varchar(50) -> Database: place_name varchar(20)")), new HashSet<>(lines.subList(4, 7)));
		assertEquals(Arrays.asList("Key differences:", "The Key name_key was not found in the database", "No foreign key differences were found"), lines.subList(7, 10));
		assertEquals(10, lines.size());
	}

	@Test
	void unknownTableIsRefused() {
		assertEquals(Arrays.asList("Table not found"), check("nosuch"));
	}
}
