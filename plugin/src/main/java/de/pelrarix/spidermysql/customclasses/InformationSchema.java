package de.pelrarix.spidermysql.customclasses;

import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.builder.KeyType;
import de.pelrarix.spidermysql.customclasses.table.ForeignKeyAction;
import de.pelrarix.spidermysql.customclasses.table.MySQLField;
import de.pelrarix.spidermysql.customclasses.table.RecordResult;
import de.pelrarix.spidermysql.customclasses.table.TableClass;
import de.pelrarix.spidermysql.utils.ConfigValues;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         InformationSchema is a class to help getting data of the current
 *         MySQL structure
 * 
 */
public class InformationSchema {

	/**
	 * 
	 * @param database
	 * @param table
	 * @return All MySQLFields for the given table.
	 */
	public static List<MySQLField> getMySQLFields(String database, String table) {
		// RecordResult getters return one array per column, all indexed by row, so index i picks
		// the same record from each getter.
		List<MySQLField> ret = new ArrayList<MySQLField>();
		TableClass schema = new TableClass("COLUMNS", "information_schema");
		// The filter is written as NAME:value pairs joined by semicolons; an unknown table or
		// schema gives zero rows and an empty list.
		RecordResult rr = schema.get("TABLE_NAME:" + table + ";TABLE_SCHEMA:" + database);
		for (int i = 0; i < rr.getSize(); i++) {
			MySQLField field = new MySQLField(rr.getString("COLUMN_NAME")[i], rr.getString("DATA_TYPE")[i]);
			// The length as the builder writes it stands in COLUMN_TYPE, e.g. int(11) or
			// varchar(50); double and text have none.
			String columnType = rr.getString("COLUMN_TYPE")[i];
			field.setLength(columnType.matches("[^(]*\\(\\d+\\).*") ? columnType.replaceAll("[^(]*\\((\\d+)\\).*", "$1") : null);
			// EXTRA can list several flags at once, so auto_increment is matched as a substring.
			field.setAutoIncrement(rr.getString("EXTRA")[i].contains("auto_increment"));
			// MariaDB reports a column without a default as the text NULL and quotes text defaults.
			Object defaultValue = rr.getObject("COLUMN_DEFAULT")[i];
			field.setDefaultValue("NULL".equals(defaultValue) ? null : defaultValue instanceof String && ((String) defaultValue).matches("'.*'") ? ((String) defaultValue).replaceAll("^'|'$", "").replace("''", "'") : defaultValue);
			// IS_NULLABLE holds YES or NO.
			field.setAllowNull(rr.getString("IS_NULLABLE")[i].equalsIgnoreCase("YES"));
			ret.add(field);
		}
		return ret;
	}

	/**
	 * 
	 * @param table
	 * @return All MySQLFields for the given table in the standard database .
	 */
	public static List<MySQLField> getMySQLFields(String table) {
		return getMySQLFields(ConfigValues.MYSQL_DATABASE, table);
	}

	/**
	 * 
	 * @param database
	 * @param table
	 * @return A list of all fieldnames as string
	 */
	public static List<String> getMySQLFieldNames(String database, String table) {
		List<String> ret = new ArrayList<String>();
		TableClass schema = new TableClass("COLUMNS", "information_schema");
		RecordResult rr = schema.get("TABLE_NAME:" + table + ";TABLE_SCHEMA:" + database);
		for (int i = 0; i < rr.getSize(); i++) {
			ret.add(rr.getString("COLUMN_NAME")[i]);
		}
		return ret;
	}

	/**
	 * 
	 * @param table
	 * @return A list of all fieldnames as string in the standard database.
	 */
	public static List<String> getMySQLFieldNames(String table) {
		return getMySQLFieldNames(ConfigValues.MYSQL_DATABASE, table);
	}

	/**
	 * 
	 * @param table
	 * @param database
	 * @return All Keys for a given Table and Database
	 */
	public static List<Key> getKeys(String table, String database) {
		// Argument order is table then database, the reverse of getMySQLFields. The list holds the
		// UNIQUE keys first and ends with one unnamed PRIMARY entry if the table has a primary key.
		List<Key> ret = new ArrayList<Key>();
		TableClass tableConstraints = new TableClass("TABLE_CONSTRAINTS", "information_schema");
		TableClass keyColumnUsage = new TableClass("KEY_COLUMN_USAGE", "information_schema");
		// UNIQUE KEYS
		RecordResult names = tableConstraints.get("CONSTRAINT_NAME", "TABLE_NAME:" + table + ";TABLE_SCHEMA:" + database + ";CONSTRAINT_TYPE:" + "UNIQUE");
		for (int i = 0; i < names.getSize(); i++) {
			// One KEY_COLUMN_USAGE query per unique constraint collects all columns of that
			// constraint.
			ret.add(new Key(names.getString("CONSTRAINT_NAME")[i], KeyType.UNIQUE, keyColumnUsage.get("TABLE_NAME:" + table + ";TABLE_SCHEMA:" + database + ";CONSTRAINT_NAME:" + names.getString("CONSTRAINT_NAME")[i]).getString("COLUMN_NAME")));
		}
		// PRIMARY KEY
		RecordResult primary = keyColumnUsage.get("TABLE_NAME:" + table + ";TABLE_SCHEMA:" + database + ";CONSTRAINT_NAME:PRIMARY");
		if (primary.getSize() > 0)
			ret.add(new Key("", KeyType.PRIMARY, primary.getString("COLUMN_NAME")));
		return ret;
	}

	/**
	 * 
	 * @param table
	 * @return All Keys for a given table, from the standard Database.
	 */
	public static List<Key> getKeys(String table) {
		// Same lookups as getKeys(table, database), using the configured database.
		List<Key> ret = new ArrayList<Key>();
		TableClass tableConstraints = new TableClass("TABLE_CONSTRAINTS", "information_schema");
		TableClass keyColumnUsage = new TableClass("KEY_COLUMN_USAGE", "information_schema");
		// UNIQUE KEYS
		RecordResult names = tableConstraints.get("CONSTRAINT_NAME", "TABLE_NAME:" + table + ";TABLE_SCHEMA:" + ConfigValues.MYSQL_DATABASE + ";CONSTRAINT_TYPE:" + "UNIQUE");
		for (int i = 0; i < names.getSize(); i++) {
			ret.add(new Key(names.getString("CONSTRAINT_NAME")[i], KeyType.UNIQUE, keyColumnUsage.get("TABLE_NAME:" + table + ";TABLE_SCHEMA:" + ConfigValues.MYSQL_DATABASE + ";CONSTRAINT_NAME:" + names.getString("CONSTRAINT_NAME")[i]).getString("COLUMN_NAME")));
		}
		// PRIMARY KEY
		RecordResult primary = keyColumnUsage.get("TABLE_NAME:" + table + ";TABLE_SCHEMA:" + ConfigValues.MYSQL_DATABASE + ";CONSTRAINT_NAME:PRIMARY");
		if (primary.getSize() > 0)
			ret.add(new Key("", KeyType.PRIMARY, primary.getString("COLUMN_NAME")));
		return ret;
	}

	/**
	 * 
	 * @param table
	 * @param database
	 * @return All ForeignKeys of the given Table in a given Database
	 */
	public static List<ForeignKey> getForeignKeys(String table, String database) {
		List<ForeignKey> ret = new ArrayList<ForeignKey>();
		TableClass tableConstraints = new TableClass("TABLE_CONSTRAINTS", "information_schema");
		TableClass keyColumnUsage = new TableClass("KEY_COLUMN_USAGE", "information_schema");
		TableClass rules = new TableClass("REFERENTIAL_CONSTRAINTS", "information_schema");
		RecordResult names = tableConstraints.get("CONSTRAINT_NAME", "TABLE_NAME:" + table + ";TABLE_SCHEMA:" + database + ";CONSTRAINT_TYPE:" + "FOREIGN KEY");
		for (int i = 0; i < names.getSize(); i++) {
			RecordResult values = keyColumnUsage.get("CONSTRAINT_NAME:" + names.getString("CONSTRAINT_NAME")[i] + ";TABLE_NAME:" + table + ";TABLE_SCHEMA:" + database);
			RecordResult ruleResult = rules.get("CONSTRAINT_NAME:" + names.getString("CONSTRAINT_NAME")[i] + ";CONSTRAINT_SCHEMA:" + database);
			// Rules such as SET NULL or NO ACTION map to enum constants by turning spaces into
			// underscores, e.g. SET_NULL; valueOf throws IllegalArgumentException for a rule with
			// no matching constant.
			ForeignKeyAction onUpdate = ForeignKeyAction.valueOf(ruleResult.getFirstString("UPDATE_RULE").replace(" ", "_"));
			ForeignKeyAction onDelete = ForeignKeyAction.valueOf(ruleResult.getFirstString("DELETE_RULE").replace(" ", "_"));
			// The referenced table is read from the first usage row; every row of one constraint
			// references the same table.
			ForeignKey fKey = new ForeignKey(names.getString("CONSTRAINT_NAME")[i], values.getFirstString("REFERENCED_TABLE_NAME"), onUpdate, onDelete);
			// Reference and target columns come from the same rows, so position k of both arrays
			// forms one column pair.
			fKey.setReferenceColumns(values.getString("REFERENCED_COLUMN_NAME"));
			fKey.setTargetColumns(values.getString("COLUMN_NAME"));
			ret.add(fKey);
		}
		return ret;

	}

	/**
	 * 
	 * @param table
	 * @return All ForeignKeys of the given Table in the standard Database
	 */
	public static List<ForeignKey> getForeignKeys(String table) {
		return getForeignKeys(table, ConfigValues.MYSQL_DATABASE);
	}

}
