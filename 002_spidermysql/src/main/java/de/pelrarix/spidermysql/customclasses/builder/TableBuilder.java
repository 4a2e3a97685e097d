/*
 * Collects column definitions, keys and foreign keys, added directly or derived by reflection from
 * an annotated class, and renders them as one CREATE TABLE IF NOT EXISTS statement passed to
 * ConnectionManager.insertStatement. The add methods return the builder so calls can be chained,
 * and everything must be added before build is called. The constructor creates a TableUpdater that
 * holds this builder and reads the same lists through getFields, getKeys and getForeignKeys.
 */
package de.pelrarix.spidermysql.customclasses.builder;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.table.ColumnType;
import de.pelrarix.spidermysql.customclasses.table.ForeignKey;
import de.pelrarix.spidermysql.customclasses.table.Key;
import de.pelrarix.spidermysql.customclasses.table.KeyType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *         The TableBuilder gives you the possibility to easily create a MySQL
 *         table
 * 
 */
public class TableBuilder {

	private String tableName;

	/**
	 * Insertion order is the column order in the generated statement; getFields returns this list
	 * itself, not a copy.
	 */
	private List<de.pelrarix.spidermysql.customclasses.table.MySQLField> fields = new ArrayList<de.pelrarix.spidermysql.customclasses.table.MySQLField>();
	private List<Key> keys = new ArrayList<Key>();
	private List<ForeignKey> fKeys = new ArrayList<ForeignKey>();
	/**
	 * Null means the table name is written without a database qualifier.
	 */
	private String database;
	private TableUpdater updater;

	/**
	 * 
	 * @param tableName
	 *            The name of the table that will be created.
	 */
	public TableBuilder(String tableName) {
		this.tableName = tableName;
		// The updater only stores this reference, so handing it out during construction works.
		updater = new TableUpdater(this);
	}

	/**
	 * 
	 * @param tableName
	 *            The name of the table that will be created.
	 * @param database
	 *            The database the the table will be created in.
	 */
	public TableBuilder(String tableName, String database) {
		this.tableName = tableName;
		this.database = database;
		updater = new TableUpdater(this);
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 
	 * @param field
	 * @return The current TableBuilder object
	 * 
	 *         Adds a field to the MySQLTable
	 */
	public TableBuilder addField(de.pelrarix.spidermysql.customclasses.table.MySQLField field) {
		fields.add(field);
		return this;
	}

	/**
	 * 
	 * @param key
	 * @return Adds an ForeignKey to the MySQLTable
	 */
	public TableBuilder addForeignKey(ForeignKey key) {
		fKeys.add(key);
		return this;
	}

	/**
	 * 
	 * @param key
	 * @return Adds a Key to the MySQLTable
	 */
	public TableBuilder addKey(Key key) {
		keys.add(key);
		return this;
	}

	/**
	 * 
	 * @param clazz
	 * @return Adds all Fields that are in the given class
	 */
	public TableBuilder addFieldsOfClass(Class<?> clazz) {
		// Local map from key name to column names, which shadows the keys field; the name
		// "primary" stands for the primary key, so a Unique key named "primary" is merged into it.
		HashMap<String, List<String>> keys = new HashMap<String, List<String>>();
		for (Field field : clazz.getDeclaredFields()) {
			// A field qualifies if it carries MySQLField or its class carries MySQLClass; Exclude
			// and static fields are then skipped.
			if (!field.isAnnotationPresent(MySQLField.class) && !clazz.isAnnotationPresent(MySQLClass.class))
				continue;
			if (field.isAnnotationPresent(Exclude.class))
				continue;
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			MySQLField ann = field.getAnnotation(MySQLField.class);
			ColumnType type = ColumnType.getType(field);
			de.pelrarix.spidermysql.customclasses.table.MySQLField mField = new de.pelrarix.spidermysql.customclasses.table.MySQLField(field.getName(), type);
			// The type's default length is set first, so the annotation replaces it only when its
			// length is non-zero.
			mField.setLength(type.getDefaultLength());
			if (ann != null) {
				// type
				if (ann.type() != ColumnType.NONE)
					mField.setType(ann.type());
				if (ann.length() != 0)
					mField.setLength(ann.length());
				mField.setAllowNull(!ann.notNull());
				mField.setAutoIncrement(ann.autoIncrement());
			}
			// A field whose final type reads "none" is not added, and its Primary and Unique marks
			// are ignored as well.
			if (!mField.getType().equalsIgnoreCase("none")) {
				if (field.isAnnotationPresent(Primary.class)) {
					if (!keys.containsKey("primary")) {
						// Wrapped in a new ArrayList because Arrays.asList is fixed-size and the
						// later add would throw.
						keys.put("primary", new ArrayList<String>(Arrays.asList(field.getName())));
					} else {
						List<String> list = keys.get("primary");
						list.add(field.getName());
						keys.put("primary", list);
					}
				}
				if (field.isAnnotationPresent(Unique.class)) {
					if (!keys.containsKey(field.getAnnotation(Unique.class).name())) {
						// Example: fields a and b both marked Unique(name = "u") end up as one
						// entry u -> [a, b].
						keys.put(field.getAnnotation(Unique.class).name(), new ArrayList<String>(Arrays.asList(field.getName())));
					} else {
						List<String> list = keys.get(field.getAnnotation(Unique.class).name());
						list.add(field.getName());
						keys.put(field.getAnnotation(Unique.class).name(), list);
					}
				}
				addField(mField);
			}
		}
		// HashMap order is unspecified, so the order of keys in the statement is not fixed; the
		// primary key gets an empty name.
		for (String key : keys.keySet()) {
			if (key.equals("primary")) {
				addKey(new Key("", KeyType.PRIMARY, keys.get(key).toArray(new String[0])));
			} else {
				addKey(new Key(key, KeyType.UNIQUE, keys.get(key).toArray(new String[0])));
			}
		}
		return this;

	}

	/**
	 * Create the table in the given MySQL Database
	 */
	public void build() {
		String query = "CREATE TABLE IF NOT EXISTS " + getTarget() + " (";
		for (int i = 0; i < fields.size(); i++) {
			de.pelrarix.spidermysql.customclasses.table.MySQLField field = fields.get(i);
			// The separator goes before every column except the first.
			if (i != 0)
				query += ", ";
			// Example: field id with type INT and length 11 gives `id` INT(11); a length of 0
			// omits the parentheses.
			query += "`" + field.getFieldName() + "` " + field.getType() + (field.getLength() != 0 ? "(" + field.getLength() + ")" : "");
			if (!field.allowNull())
				query += " NOT NULL";
			// A default that parses as an int is written bare, e.g. DEFAULT 5; anything else is
			// quoted, so 1.5 becomes DEFAULT '1.5'.
			if (field.getDefaultValue() != null) {
				try {
					int defaultValue = Integer.parseInt(field.getDefaultValue().toString());
					query += " DEFAULT " + defaultValue;
				} catch (Exception e) {
					query += " DEFAULT '" + field.getDefaultValue().toString() + "'";
				}
			}
			if (field.isAutoIncrement())
				query += " AUTO_INCREMENT";
		}
		if (!keys.isEmpty()) {
			for (Key key : keys) {
				// This local string shadows the keys field only inside the loop body.
				String keys = "";
				for (int i = 0; i < key.getColumns().length; i++) {
					keys += (i == 0 ? "`" + key.getColumns()[i] + "`" : ", `" + key.getColumns()[i] + "`");
				}
				// Only PRIMARY and UNIQUE produce output; any other key type adds nothing.
				switch (key.getKeyType()) {
				case PRIMARY:
					query += ", PRIMARY KEY (" + keys + ")";
					break;
				case UNIQUE:
					query += ", UNIQUE KEY `" + key.getKeyName() + "` (" + keys + ")";
					break;
				}
			}
		}
		if (!fKeys.isEmpty()) {
			// Here keys is the field list again; a comma is added whenever a column or key clause
			// precedes.
			if (!keys.isEmpty() || !fields.isEmpty()) {
				query += ", ";
			}
			for (int i = 0; i < fKeys.size(); i++) {
				ForeignKey key = fKeys.get(i);
				if (i != 0)
					query += ", ";
				String targetC = "";
				for (int ii = 0; ii < key.getTargetColumns().length; ii++) {
					targetC += (ii == 0 ? "`" + key.getTargetColumns()[ii] + "`" : ", `" + key.getTargetColumns()[ii] + "`");
				}
				String referenceC = "";
				for (int ii = 0; ii < key.getReferenceColumns().length; ii++) {
					referenceC += (ii == 0 ? "`" + key.getReferenceColumns()[ii] + "`" : ", `" + key.getReferenceColumns()[ii] + "`");
				}
				// Example: CONSTRAINT `fk` FOREIGN KEY (`uid`) REFERENCES `users` (`id`) ON DELETE
				// followed by the action text of each rule.
				query += "CONSTRAINT `" + key.getKeyName() + "` FOREIGN KEY (" + targetC + ") REFERENCES `" + key.getRefrenceTable() + "` (" + referenceC + ") ON DELETE " + key.getOnDelete().getAction() + " ON UPDATE " + key.getOnUpdate().getAction();
			}
		}
		// InnoDB is the engine that enforces the foreign key constraints.
		query += ") ENGINE=InnoDB";
		ConnectionManager.insertStatement(query);
	}

	/**
	 * 
	 * @return Table String (e.g. `database`.`table`)
	 */
	public String getTarget() {
		// Example: database db and table users give `db`.`users`; without a database the result is
		// `users`.
		return database == null ? "`" + tableName + "`" : "`" + database + "`.`" + tableName + "`";
	}

	/**
	 * 
	 * @return The name of the targeted database.
	 */
	public String getDatabase() {
		return database;
	}

	/**
	 * 
	 * @return The TableUpdater.
	 */
	public TableUpdater updater() {
		return updater;
	}
	
	public List<de.pelrarix.spidermysql.customclasses.table.MySQLField> getFields() {
		return fields;
	}

	public List<Key> getKeys() {
		return keys;
	}

	public List<ForeignKey> getForeignKeys() {
		return fKeys;
	}
	
}
