package de.pelrarix.spidermysql.customclasses.registry;

import de.pelrarix.spidermysql.customclasses.InformationSchema;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.builder.KeyType;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.table.MySQLField;
import de.pelrarix.spidermysql.customclasses.table.TableClass;
import de.pelrarix.spidermysql.utils.ConfigValues;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables built so far (RAM), and their counterparts read from the database. A null database
 * is the configured one.
 */
public class TableRegistry {
	
	private static List<TableInformation> ramTables = new ArrayList<TableInformation>();
	
	/**
	 * A table built again replaces its entry. A field's inline primary key is kept as the primary
	 * key of the key list, the way the database reports it.
	 */
	public static void registerTable(TableBuilder builder) {
		List<MySQLField> fields = new ArrayList<MySQLField>();
		List<Key> keys = new ArrayList<Key>(builder.getKeys());
		for (MySQLField field : builder.getFields()) {
			try {
				MySQLField copy = field.clone();
				if (copy.isPrimaryKey()) {
					keys.add(new Key("", KeyType.PRIMARY, new String[] {copy.getFieldName()}));
					copy.setPrimaryKey(false);
				}
				fields.add(copy);
			} catch (CloneNotSupportedException e) {
			}
		}
		ramTables.remove(getRamTable(builder.getTableName(), builder.getDatabase()));
		ramTables.add(new TableInformation(builder.getTableName(), builder.getDatabase(), fields, keys, new ArrayList<>(builder.getForeignKeys())));
	}
	
	public static List<TableInformation> getRegisteredRamTables() {
		return ramTables;
	}
	
	public static boolean isRegistered(String tableName) {
		for (TableInformation table : ramTables) {
			if (table.getTableName().equals(tableName)) {
				return true;
			}
		}
		return false;
	}
	
	public static TableInformation getRamTable(String tableName, String database) {
		String db = database != null ? database : ConfigValues.MYSQL_DATABASE;
		for (TableInformation table : ramTables) {
			if (table.getTableName().equals(tableName) && db.equals(table.getDatabase())) {
				return table;
			}
		}
		return null;
	}
	
	public static TableInformation getRamTable(TableClass table) {
		return getRamTable(table.getTableName(), table.getDatabase());
	}
	
	/**
	 * Read from the database at each call.
	 */
	public static TableInformation getDatabaseTable(String tableName, String database) {
		String db = database != null ? database : ConfigValues.MYSQL_DATABASE;
		return new TableInformation(tableName, db, InformationSchema.getMySQLFields(db, tableName), InformationSchema.getKeys(tableName, db), InformationSchema.getForeignKeys(tableName, db));
	}
	
	public static TableInformation getDatabaseTable(TableClass table) {
		return getDatabaseTable(table.getTableName(), table.getDatabase());
	}
}
