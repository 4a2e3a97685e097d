/*
 * Checks mirroring to a backup database. The first test registers a backup connection while
 * building a table twice, then closes it and follows an insert, update and delete from t_mirror
 * into test_backup.t_mirror. The second starts a separate server process whose config lists two
 * backup connections, the second on port 1, and checks from its output that startup logs the
 * failed attempt and still reaches the check command.
 */
package de.pelrarix.spidermysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.builder.MySQLClass;
import de.pelrarix.spidermysql.customclasses.builder.Primary;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.table.TableClass;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupTest {

	@MySQLClass
	static class Row {
		@Primary
		private int id;
		private String name;
		private String note;

		Row(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * Reads a column of row id 1 from the twin table in the test_backup database.
	 */
	static String backup(String column) {
		return new TableClass("t_mirror", "test_backup").get("id:1").getFirstString(column);
	}

	@Test
	void rowsReachTheTwinThroughTriggers() throws SQLException {
		// Both copies are dropped so the build starts with no table on either side.
		TestServer.sql("CREATE DATABASE IF NOT EXISTS test_backup", "DROP TABLE IF EXISTS t_mirror", "DROP TABLE IF EXISTS test_backup.t_mirror");
		assertTrue(ConnectionManager.addBackupConnection("localhost", 3306, "test_backup", "root", ""));
		List<String> errors = new ArrayList<>();
		// The exception handler is global, so errors are collected here and the printing handler
		// is put back in finally.
		ConnectionManager.setExceptionHandler((exception, fatal) -> errors.add(exception.getMessage()));
		try {
			// Building twice checks that a second build over the existing table and twin raises no
			// errors.
			for (int start = 0; start < 2; start++) {
				new TableBuilder("t_mirror").addFieldsOfClass(Row.class).build();
			}
		} finally {
			ConnectionManager.setExceptionHandler((exception, fatal) -> System.err.println("[SpiderMySQL] " + exception.getMessage()));
			// The connection is removed and closed before any row is written, yet the rows still
			// reach the twin, so the copying happens in the database's triggers rather than
			// through this connection.
			ConnectionManager.getBackupConnections().remove("test_backup").close();
		}
		assertEquals(new ArrayList<>(), errors);
		TableClass table = new TableClass("t_mirror");
		table.insert(new Row(1, "first"));
		assertEquals("first", backup("name"));
		table.update("name:second", "id:1");
		assertEquals("second", backup("name"));
		table.remove("id:1");
		assertEquals(0, new TableClass("t_mirror", "test_backup").get().getSize());
	}

	@Test
	void startSkipsAnUnreachableBackup(@TempDir Path dir) throws IOException, InterruptedException {
		TestServer.sql("CREATE DATABASE IF NOT EXISTS test_backup");
		File data = dir.resolve("plugins/SpiderMySQL").toFile();
		data.mkdirs();
		// Template for one backup entry in the YAML config, filled with a port and a database
		// name.
		String connection = "      Host: localhost\n      Port: %d\n      Database: %s\n      User: root\n      Password: ''\n";
		Files.write(new File(data, "config.yml").toPath(), ("MySQL:\n  Host: localhost\n  Port: 3306\n  Database: test\n  User: root\n  Password: ''\n  BackupConnections:\n"
				+ "    Element_1:\n" + String.format(connection, 3306, "test_backup") + "    Element_2:\n" + String.format(connection, 1, "nowhere")).getBytes(StandardCharsets.UTF_8));
		// A separate JVM on the same class path runs the server inside the temp directory, with
		// all output merged into the file out.
		Process server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "org.bukkit.craftbukkit.Main")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
		// Closing the stream after the single command ends the console input; the test expects the
		// server then to exit with code 0.
		try (OutputStream in = server.getOutputStream()) {
			in.write("spidermysql check\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(0, server.waitFor());
		String output = new String(Files.readAllBytes(dir.resolve("out")), StandardCharsets.UTF_8);
		assertTrue(output.contains("[SpiderMySQL] Connected to MySQL-Server.\n[SpiderMySQL] Connecting to backup MySQL-Server (# 1)...\n[SpiderMySQL] Connected to backup MySQL-Server (# 1).\n[SpiderMySQL] Connecting to backup MySQL-Server (# 2)...\n"), output);
		assertFalse(output.contains("Connected to backup MySQL-Server (# 2)"), output);
		assertTrue(output.contains("There are no tables to check\n[Server] Disabling SpiderMySQL"), output);
	}
}
