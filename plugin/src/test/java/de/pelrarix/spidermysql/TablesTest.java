/*
 * Tests the table library against a live MySQL database. The tests cover building tables from an
 * annotated class or from fields and keys, moving rows in and out with the "column:value;..." text
 * form, changing columns and keys, bringing a table to a builder with TableUpdater, the raw
 * statements of MySQLTableSyntax and MySQLDatabaseSyntax, and failure handling and query logging.
 * Each test first drops and creates its own tables through TestServer.sql, then checks the result
 * through InformationSchema, SHOW statements or the rows read back. The helpers columns and keys
 * turn the schema into lists and text, so an assertion compares one value.
 */
package de.pelrarix.spidermysql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.InformationSchema;
import de.pelrarix.spidermysql.customclasses.builder.ColumnType;
import de.pelrarix.spidermysql.customclasses.builder.Exclude;
import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.builder.KeyType;
import de.pelrarix.spidermysql.customclasses.builder.MySQLClass;
import de.pelrarix.spidermysql.customclasses.builder.MySQLField;
import de.pelrarix.spidermysql.customclasses.builder.Primary;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.builder.TableUpdater;
import de.pelrarix.spidermysql.customclasses.builder.Unique;
import de.pelrarix.spidermysql.customclasses.registry.TableRegistry;
import de.pelrarix.spidermysql.customclasses.syntax.MySQLDatabaseSyntax;
import de.pelrarix.spidermysql.customclasses.syntax.MySQLTableSyntax;
import de.pelrarix.spidermysql.customclasses.table.ForeignKeyAction;
import de.pelrarix.spidermysql.customclasses.table.RecordResult;
import de.pelrarix.spidermysql.customclasses.table.TableClass;
import de.pelrarix.spidermysql.utils.ConfigValues;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TablesTest {

	/**
	 * The test expects five columns with camel case names turned into snake case (accountId gives
	 * account_id, eMail gives e_mail); the excluded cache, the Object handle and the static
	 * counter give none.
	 */
	@MySQLClass(adjustFields = true)
	static class Account {
		@Primary
		private int accountId;
		/**
		 * Expected as a unique key named mail_key on e_mail.
		 */
		@Unique(name = "mail_key")
		private String eMail;
		@MySQLField(type = ColumnType.TEXT)
		private String note;
		/**
		 * notNull with length 15 on a long is expected to give the column type bigint(15).
		 */
		@MySQLField(notNull = true, length = 15)
		private long balance;
		/**
		 * The default true is read back from the table as "1".
		 */
		private boolean active = true;
		@Exclude
		private String cache = "x";
		private Object handle;
		static int counter;

		Account(int accountId, String eMail, String note, long balance) {
			this.accountId = accountId;
			this.eMail = eMail;
			this.note = note;
			this.balance = balance;
		}
	}

	/**
	 * Builds the table MySQLField, not the annotation of the same simple name, hence the full
	 * name; allowNull is the opposite of notNull.
	 */
	static de.pelrarix.spidermysql.customclasses.table.MySQLField field(String name, ColumnType type, boolean notNull) {
		de.pelrarix.spidermysql.customclasses.table.MySQLField field = new de.pelrarix.spidermysql.customclasses.table.MySQLField(name, type);
		field.setAllowNull(!notNull);
		return field;
	}

	static List<String> columns(String table) {
		return InformationSchema.getMySQLFieldNames(ConfigValues.MYSQL_DATABASE, table);
	}

	/**
	 * Each key becomes "TYPE name columns", joined with "; "; a primary key with an empty name
	 * gives two spaces, as in "PRIMARY  account_id".
	 */
	static String keys(String table) {
		List<String> ret = new ArrayList<>();
		for (Key key : InformationSchema.getKeys(table)) {
			ret.add(key.getKeyType() + " " + key.getKeyName() + " " + String.join(",", key.getColumns()));
		}
		return String.join("; ", ret);
	}

	@Test
	void classBuildsTableAndRowsGoInAndOut() {
		TestServer.sql("DROP TABLE IF EXISTS t_account");
		new TableBuilder("t_account").addFieldsOfClass(Account.class).build();
		assertTrue(TableRegistry.isRegistered("t_account"));
		assertEquals(Arrays.asList("account_id", "e_mail", "note", "balance", "active"), columns("t_account"));
		// The unique key is expected before the primary key in the order getKeys returns.
		assertEquals("UNIQUE mail_key e_mail; PRIMARY  account_id", keys("t_account"));
		assertEquals("bigint(15)", new RecordResult(ConnectionManager.resultStatement("SHOW COLUMNS FROM t_account LIKE 'balance'")).getFirstString("Type"));

		TableClass table = new TableClass("t_account");
		table.insert(new Account(1, "a@x", null, 10));
		// A null note comes back as the text "null".
		assertEquals("null 1", table.get("account_id:1").getFirstString("note") + " " + table.get("account_id:1").getFirstString("active"));
		// Id 1 already exists, so insertIgnore changes nothing; insertUpdate then overwrites the
		// row, giving balance 20 as checked below.
		table.insertIgnore(new Account(1, "a@x", "ignored", 99));
		table.insertUpdate(new Account(1, "a@x", "first", 20));
		// The apostrophe in "it's" must be stored as written, as read back through the column list
		// below.
		table.insert("account_id:2;e_mail:b@x;note:it's;balance:5");
		// Id 2 exists, so this row is dropped; insertUpdate with the new id 3 then inserts,
		// leaving three rows.
		table.insertIgnore("account_id:2;e_mail:c@x;note:no;balance:6");
		table.insertUpdate("account_id:3;e_mail:c@x;note:third;balance:7");
		assertEquals(3, table.get().getSize());
		assertEquals("20", table.get("account_id:1").getFirstString("balance"));
		// The first argument picks the columns and the second the condition.
		RecordResult what = table.get("e_mail,note", "account_id:2");
		assertEquals("b@x it's", what.getFirstString("e_mail") + " " + what.getFirstString("note"));
		table.update("balance:9;note:changed", "account_id:2");
		assertEquals("changed 9", table.get("account_id:2").getFirstString("note") + " " + table.get("account_id:2").getFirstString("balance"));
		table.remove("account_id:1");
		// getString gives a column's values in row order, so id 1 is gone and ids 2 and 3 remain.
		assertArrayEquals(new String[] {"2", "3"}, table.get().getString("account_id"));
		table.clear();
		assertEquals(0, table.get().getSize());
		// After the drop the information schema lists no columns for the table.
		table.drop();
		assertTrue(columns("t_account").isEmpty());
	}

	@Test
	void textValuesKeepTheirForm() {
		TestServer.sql("DROP TABLE IF EXISTS t_text", "CREATE TABLE t_text (id int(11) NOT NULL, name varchar(50), meta text, PRIMARY KEY (id)) ENGINE=InnoDB");
		TableClass table = new TableClass("t_text");
		// Only the first colon parts name and value, so "at 12:30:00" and the leading zeros of
		// "007" are kept as written.
		table.insert("id:1;name:007;meta:at 12:30:00");
		// An empty value is stored as an empty string, not as null.
		table.insertIgnore("id:2;name:;meta:x");
		// The text column keeps "0042" and does not turn it into 42.
		table.update("meta:0042", "id:2");
		RecordResult rows = table.get();
		assertEquals(Arrays.asList("007", "at 12:30:00", "", "0042"), Arrays.asList(rows.getString("name")[0], rows.getString("meta")[0], rows.getString("name")[1], rows.getString("meta")[1]));

		MySQLTableSyntax syntax = new MySQLTableSyntax("t_text");
		// The keys meta>a and meta>b appear in both the insert and the condition; the update is
		// expected to find row 5, and values starting with NEW. and OLD. to stay plain text.
		TestServer.sql(syntax.insert("meta>a:1;id:5;name:NEW.york;meta>b:x"), syntax.insert("id:6;name:007"), syntax.update("meta:OLD.x", "meta>a:1;meta>b:x;id:5"));
		rows = table.get();
		// Index 2 is row id 5 and index 3 is row id 6.
		assertEquals(Arrays.asList("NEW.york", "OLD.x", "007"), Arrays.asList(rows.getString("name")[2], rows.getString("meta")[2], rows.getString("name")[3]));
	}

	@Test
	void fieldsKeysAndForeignKeysOneByOne() {
		// The child goes first because its foreign key references the parent table.
		TestServer.sql("DROP TABLE IF EXISTS t_child", "DROP TABLE IF EXISTS t_parent");
		new TableBuilder("t_parent").addField(field("id", ColumnType.INT, true)).addField(field("name", ColumnType.STRING, false))
				.addKey(new Key("", KeyType.PRIMARY, new String[] {"id"})).addKey(new Key("name_key", KeyType.UNIQUE, new String[] {"name"})).build();
		// Read back, this gives CASCADE for update and SET_NULL for delete, so the constructor
		// takes the update action first.
		ForeignKey fKey = new ForeignKey("fk_parent", "t_parent", ForeignKeyAction.CASCADE, ForeignKeyAction.SET_NULL);
		// Reference columns are in the parent table and target columns in the child.
		fKey.setReferenceColumns(new String[] {"id"});
		fKey.setTargetColumns(new String[] {"parent_id"});
		new TableBuilder("t_child").addField(field("id", ColumnType.INT, true)).addField(field("parent_id", ColumnType.INT, false))
				.addKey(new Key("", KeyType.PRIMARY, new String[] {"id"})).addForeignKey(fKey).build();

		assertEquals("UNIQUE name_key name; PRIMARY  id", keys("t_parent"));
		List<ForeignKey> fKeys = InformationSchema.getForeignKeys("t_child");
		assertEquals(1, fKeys.size());
		ForeignKey read = fKeys.get(0);
		assertEquals("fk_parent t_parent id parent_id CASCADE SET_NULL", read.getKeyName() + " " + read.getRefrenceTable() + " " + read.getReferenceColumns()[0] + " " + read.getTargetColumns()[0] + " " + read.getOnUpdate() + " " + read.getOnDelete());
	}

	@Test
	void structureChanges() {
		TestServer.sql("DROP TABLE IF EXISTS t_shape", "DROP TABLE IF EXISTS t_ref",
				"CREATE TABLE t_ref (id int(11) NOT NULL, PRIMARY KEY (id)) ENGINE=InnoDB",
				"CREATE TABLE t_shape (id int(11) NOT NULL, a varchar(50), PRIMARY KEY (id)) ENGINE=InnoDB");
		TableClass table = new TableClass("t_shape");
		de.pelrarix.spidermysql.customclasses.table.MySQLField added = field("b", ColumnType.INT, false);
		// The default 4 is read back from the schema as the text "4".
		added.setDefaultValue(4);
		table.addField(added);
		de.pelrarix.spidermysql.customclasses.table.MySQLField b = InformationSchema.getMySQLFields("t_shape").get(2);
		assertTrue(b.allowNull());
		assertEquals("4", b.getDefaultValue());
		// Added as not null, so the next check expects allowNull to be false.
		table.addField(field("c", ColumnType.STRING, true));
		assertFalse(InformationSchema.getMySQLFields("t_shape").get(3).allowNull());

		// Renames a to renamed and makes it TEXT in the same step.
		table.changeColumn("a", field("renamed", ColumnType.TEXT, false));
		table.changeColumnType(field("b", ColumnType.STRING, true));
		assertFalse(InformationSchema.getMySQLFields("t_shape").get(2).allowNull());
		// A text default on the varchar column comes back as "seven" in the list below.
		table.setColumnDefault("b", "seven");
		table.removeColumn("c");
		List<String> described = new ArrayList<>();
		for (de.pelrarix.spidermysql.customclasses.table.MySQLField f : InformationSchema.getMySQLFields("t_shape")) {
			described.add(f + " " + f.getDefaultValue());
		}
		// A field prints as name and type, and the first two columns have no default, giving
		// "null".
		assertEquals(Arrays.asList("id int(11) null", "renamed text null", "b varchar(50) seven"), described);

		table.setColumnDefault("b", null);
		table.addKey(new Key("b_key", KeyType.UNIQUE, new String[] {"b"}));
		table.addKey(new Key("id_key", KeyType.UNIQUE, new String[] {"id"}));
		// Adding then dropping id_key checks that the key can be dropped by name, leaving the
		// other keys.
		table.dropKey("id_key");
		assertEquals("UNIQUE b_key b; PRIMARY  id", keys("t_shape"));
		table.dropPrimaryKey();
		// With the primary key already gone, dropAllKeys removes b_key as well, leaving no keys.
		table.dropAllKeys();
		assertEquals("", keys("t_shape"));
		table.addKey(new Key("", KeyType.PRIMARY, new String[] {"id"}));
		// Restrict on update and cascade on delete, pointing the id column at t_ref.id.
		ForeignKey one = new ForeignKey("fk_one", "t_ref", ForeignKeyAction.RESTRICT, ForeignKeyAction.CASCADE);
		one.setReferenceColumns(new String[] {"id"});
		one.setTargetColumns(new String[] {"id"});
		table.addForeignKey(one);
		assertEquals(1, InformationSchema.getForeignKeys("t_shape").size());
		table.dropForeignKey("fk_one");
		assertTrue(InformationSchema.getForeignKeys("t_shape").isEmpty());
		// Added again so that dropAllForeignKeys has a key to remove.
		table.addForeignKey(one);
		table.dropAllForeignKeys();
		assertTrue(InformationSchema.getForeignKeys("t_shape").isEmpty());
	}

	@Test
	void updaterBringsTableToItsBuilder() {
		// The table starts with old_name, the column gone, the key gone_key and one row, so the
		// updater has to rename, drop and add.
		TestServer.sql("DROP TABLE IF EXISTS t_upd",
				"CREATE TABLE t_upd (id int(11) NOT NULL AUTO_INCREMENT, old_name varchar(50), code int(11), gone int(11), PRIMARY KEY (id), UNIQUE KEY gone_key (gone)) ENGINE=InnoDB",
				"INSERT INTO t_upd (old_name, gone) VALUES ('kept', 1)");
		// setAutoIncrement returns the field, so it can be chained; the primary key is set on the
		// field rather than as a key.
		de.pelrarix.spidermysql.customclasses.table.MySQLField id = field("id", ColumnType.INT, true).setAutoIncrement(true);
		id.setPrimaryKey(true);
		TableBuilder builder = new TableBuilder("t_upd").addField(id)
				.addField(field("new_name", ColumnType.STRING, true)).addField(field("code", ColumnType.INT, false)).addField(field("added", ColumnType.INT, false))
				.addKey(new Key("code_key", KeyType.UNIQUE, new String[] {"code"})).addKey(new Key("name_key", KeyType.UNIQUE, new String[] {"new_name", "added"}));
		// new_name takes over old_name and keeps its data; added names nosuch, which the table
		// lacks, so it is expected as a plain new column.
		new TableUpdater(builder).addAlterColumn("new_name", "old_name").addAlterColumn("added", "nosuch").update();
		// gone is dropped and the columns follow the builder's order.
		assertEquals(Arrays.asList("id", "new_name", "code", "added"), columns("t_upd"));
		assertFalse(InformationSchema.getMySQLFields("t_upd").get(1).allowNull());
		assertEquals("kept", new TableClass("t_upd").get("id:1").getFirstString("new_name"));
		// gone_key disappears with its column, and the two keys of the builder are added, one of
		// them over two columns.
		assertEquals("UNIQUE code_key code; UNIQUE name_key new_name,added; PRIMARY  id", keys("t_upd"));
		assertTrue(InformationSchema.getMySQLFields("t_upd").get(0).isAutoIncrement());
	}

	@Test
	void syntaxStatementsRunAsGiven() {
		TestServer.sql("DROP TABLE IF EXISTS t_syntax", "CREATE TABLE t_syntax (id int(11) NOT NULL, name varchar(50), PRIMARY KEY (id)) ENGINE=InnoDB");
		MySQLTableSyntax syntax = new MySQLTableSyntax("t_syntax");
		// The strings run in order: the ignored insert keeps "a" for id 1, and id 2 is inserted as
		// "c" and then updated to "d".
		TestServer.sql(syntax.insert("id:1;name:a"), syntax.insertIgnore("id:1;name:b"), syntax.insertUpdate("id:2;name:c"), syntax.update("name:d", "id:2"));
		assertEquals("d", new RecordResult(ConnectionManager.resultStatement(syntax.get("id:2"))).getFirstString("name"));
		assertEquals("a", new RecordResult(ConnectionManager.resultStatement(syntax.get("name", "id:1"))).getFirstString("name"));
		// Asking for "*" gives the same row as naming the column.
		assertEquals("a", new RecordResult(ConnectionManager.resultStatement(syntax.get("*", "id:1"))).getFirstString("name"));
		// describe gives one row per column, two here.
		assertEquals(2, new RecordResult(ConnectionManager.resultStatement(syntax.describe())).getSize());
		assertEquals("PRIMARY", new RecordResult(ConnectionManager.resultStatement(syntax.showKeys())).getFirstString("CONSTRAINT_NAME"));
		// extra is filled in both rows before it becomes LONG and not null, so no row holds a null
		// when the change runs.
		TestServer.sql(syntax.addField(field("extra", ColumnType.INT, false)), syntax.update("extra:1", "id:1"), syntax.update("extra:2", "id:2"), syntax.changeColumnType(field("extra", ColumnType.LONG, true)));
		assertFalse(InformationSchema.getMySQLFields("t_syntax").get(2).allowNull());
		TestServer.sql(syntax.changeColumn("extra", field("more", ColumnType.INT, true)), syntax.setColumnDefault("more", 3), syntax.addKey(new Key("more_key", KeyType.UNIQUE, new String[] {"more"})));
		de.pelrarix.spidermysql.customclasses.table.MySQLField more = InformationSchema.getMySQLFields("t_syntax").get(2);
		// The renamed column keeps int(11), is not null and has the default 3.
		assertEquals("more int(11) false 3", more + " " + more.allowNull() + " " + more.getDefaultValue());
		assertEquals("UNIQUE more_key more; PRIMARY  id", keys("t_syntax"));
		TestServer.sql(syntax.dropKey("more_key"));
		assertEquals("PRIMARY  id", keys("t_syntax"));
		TestServer.sql(syntax.dropColumn("more"));
		assertEquals(Arrays.asList("id", "name"), columns("t_syntax"));
		TestServer.sql(syntax.delete("id:1"));
		assertEquals(1, new RecordResult(ConnectionManager.resultStatement(syntax.get())).getSize());
		TestServer.sql(syntax.truncate());
		assertEquals(0, new RecordResult(ConnectionManager.resultStatement(syntax.get())).getSize());

		MySQLDatabaseSyntax database = new MySQLDatabaseSyntax("t_db");
		TestServer.sql(database.create(), database.create(), "CREATE TABLE t_db.t_in (id int(11)) ENGINE=InnoDB",
				"CREATE TRIGGER t_db.t_in_insert AFTER INSERT ON t_db.t_in FOR EACH ROW SET @x = 1", "CREATE EVENT t_db.t_tick ON SCHEDULE EVERY 1 DAY DO SELECT 1");
		// The column name of SHOW TABLES includes the database name, hence Tables_in_t_db.
		assertEquals("t_in", new RecordResult(ConnectionManager.resultStatement(database.showTables())).getFirstString("Tables_in_t_db"));
		assertEquals("t_in_insert", new RecordResult(ConnectionManager.resultStatement(database.showTriggers())).getFirstString("Trigger"));
		assertEquals("t_tick", new RecordResult(ConnectionManager.resultStatement(database.showEvents())).getFirstString("Name"));
		// Drops the test database and, through syntax.drop, the t_syntax table as well.
		TestServer.sql("DROP DATABASE t_db", syntax.drop());
	}

	@Test
	void failingStatementGoesToHandlerAndQueriesAreLogged() {
		List<String> handled = new ArrayList<>();
		PrintStream out = System.out;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// Failures go to this handler, which keeps only the messages.
		ConnectionManager.setExceptionHandler((exception, fatal) -> handled.add(exception.getMessage()));
		// finally puts back the logging flag, System.out and a handler that prints to System.err,
		// so later tests are not left with these settings.
		try {
			ConfigValues.LOG_QUERY = true;
			System.setOut(new PrintStream(logged));
			TestServer.sql("SELEKT nothing");
			// A failing query gives null here and its error goes to the handler.
			assertNull(ConnectionManager.resultStatement("SELECT * FROM t_nosuch"));
			// The text "no:" fails before any statement is sent, so it reaches the handler but is
			// not logged.
			new MySQLTableSyntax("t_nosuch").insert("no:");
		} finally {
			ConfigValues.LOG_QUERY = false;
			System.setOut(out);
			ConnectionManager.setExceptionHandler((exception, fatal) -> System.err.println("[SpiderMySQL] " + exception.getMessage()));
		}
		// One handled failure for each of the three calls, with the text form failure last.
		assertEquals(3, handled.size());
		assertEquals("Syntax error for query no:", handled.get(2));
		// Only the two statements that were sent are logged, each with the plugin prefix on its
		// own line.
		assertEquals("[SpiderMySQL] SELEKT nothing\n[SpiderMySQL] SELECT * FROM t_nosuch\n", logged.toString());
	}
}
