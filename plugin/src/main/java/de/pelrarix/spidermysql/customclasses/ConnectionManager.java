/*
 * Opens MySQL connections through JDBC and runs SQL text on them, keeping the main connection, the
 * backups and the error handler in static fields shared by every caller. connect must succeed
 * before statements run, since each one uses the main connection. Writes can be mirrored to the
 * backups; queries and prepared statements only use the main one.
 */
package de.pelrarix.spidermysql.customclasses;

import com.mysql.jdbc.Connection;

import de.pelrarix.spidermysql.utils.ConfigValues;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the main connection and the backup connections, keyed by their database, and runs the
 * statements. Errors go to the exception handler and are not thrown on.
 */
public class ConnectionManager {
	
	/**
	 * Null until connect succeeds, and again after disconnect.
	 */
	private static Connection connection;
	/**
	 * Keyed by database name; a second backup for the same name replaces the first entry.
	 */
	private static Map<String, Connection> backupConnections = new HashMap<String, Connection>();
	/**
	 * Prints only the exception message to stderr until setExceptionHandler installs another
	 * handler.
	 */
	private static SpiderExceptionHandler exceptionHandler = new SpiderExceptionHandler() {
		@Override
		public void handleException(Exception exception, boolean fatal) {
			System.err.println("[SpiderMySQL] " + (fatal ? "Fatal error: " : "Error: ") + exception.getMessage());
		}
	};
	
	public static boolean connect(String host, int port, String database, String user, String password) {
		// A failed connect leaves the field null, replacing any earlier connection reference.
		connection = openConnection(host, port, database, user, password);
		return connection != null;
	}
	
	public static boolean addBackupConnection(String host, int port, String database, String user, String password) {
		Connection backup = openConnection(host, port, database, user, password);
		if (backup != null) {
			backupConnections.put(database, backup);
		}
		return backup != null;
	}
	
	private static Connection openConnection(String host, int port, String database, String user, String password) {
		try {
			return (Connection) DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false", user, password);
		} catch (SQLException e) {
			// Open failures count as fatal, unlike statement errors.
			handleException(e, true);
			return null;
		}
	}
	
	public static Map<String, Connection> getBackupConnections() {
		return backupConnections;
	}
	
	public static void disconnect() {
		try {
			if (connection != null) {
				connection.close();
			}
			for (Connection backup : backupConnections.values()) {
				backup.close();
			}
		} catch (SQLException e) {
			handleException(e, false);
		}
		// Both references are cleared even when a close throws, so connect can start fresh.
		connection = null;
		backupConnections.clear();
	}
	
	public static void insertStatement(String query) {
		insertStatement(query, false);
	}
	
	/**
	 * With backup, the statement runs on each backup connection too, with the main database's name
	 * replaced by the backup's.
	 */
	public static void insertStatement(String query, boolean backup) {
		execute(connection, query);
		if (backup) {
			for (Map.Entry<String, Connection> entry : backupConnections.entrySet()) {
				// With MYSQL_DATABASE main and backup key bak, `main`.`t` becomes `bak`.`t`; an
				// unqualified name is sent as is and resolves in the backup connection's own
				// database, since its URL names that database.
				execute(entry.getValue(), query.replace("`" + ConfigValues.MYSQL_DATABASE + "`.", "`" + entry.getKey() + "`."));
			}
		}
	}
	
	private static void execute(Connection target, String query) {
		if (ConfigValues.LOG_QUERY) {
			System.out.println("[SpiderMySQL] " + query);
		}
		try (Statement statement = target.createStatement()) {
			statement.execute(query);
		} catch (Exception e) {
			handleException(e, false);
		}
	}
	
	/**
	 * Runs a statement on the main connection whose ? marks take the values in order; false when
	 * it fails.
	 */
	public static boolean preparedStatement(String query, Object... values) {
		if (ConfigValues.LOG_QUERY) {
			System.out.println("[SpiderMySQL] " + query);
		}
		try (PreparedStatement statement = connection.prepareStatement(query)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameter indexes start at 1, so values[0] fills the first ? mark.
				statement.setObject(i + 1, values[i]);
			}
			statement.execute();
			return true;
		} catch (Exception e) {
			handleException(e, false);
			return false;
		}
	}
	
	public static ResultSet resultStatement(String query) {
		if (ConfigValues.LOG_QUERY) {
			System.out.println("[SpiderMySQL] " + query);
		}
		try {
			// On failure null is returned, not an empty result.
			return connection.createStatement().executeQuery(query);
		} catch (Exception e) {
			handleException(e, false);
			return null;
		}
	}
	
	public static void setExceptionHandler(SpiderExceptionHandler handler) {
		exceptionHandler = handler;
	}
	
	public static void handleException(Exception exception, boolean fatal) {
		exceptionHandler.handleException(exception, fatal);
	}
}
