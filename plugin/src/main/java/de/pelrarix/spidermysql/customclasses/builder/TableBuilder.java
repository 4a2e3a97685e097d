/*
 * Assembles a CREATE TABLE IF NOT EXISTS statement for one database table from collected columns,
 * keys and foreign keys, then runs it. Columns come from explicit addField, addKey and
 * addForeignKey calls, or from reflecting over a class in addFieldsOfClass, which maps field types
 * through ColumnType or a ClassSerializer pattern and gathers @Primary and @Unique marks into
 * keys. build() reads all lists at once, so every add call must come first. After the statement
 * runs, build() creates AFTER INSERT, UPDATE and DELETE triggers for each backup connection and,
 * when enabled, registers the builder in TableRegistry.
 */
package de.pelrarix.spidermysql.customclasses.builder;

import com.mysql.jdbc.Connection;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.ConventionFormatter;
import de.pelrarix.spidermysql.customclasses.registry.TableInformation;
import de.pelrarix.spidermysql.customclasses.registry.TableRegistry;
import de.pelrarix.spidermysql.customclasses.syntax.MySQLTableSyntax;
import de.pelrarix.spidermysql.customclasses.table.ClassSerializer;
import de.pelrarix.spidermysql.customclasses.trigger.Trigger;
import de.pelrarix.spidermysql.customclasses.trigger.TriggerEvent;
import de.pelrarix.spidermysql.customclasses.trigger.TriggerTime;
import de.pelrarix.spidermysql.utils.ConfigValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableBuilder {

	private String tableName;
	private String database;

	/**
	 * Column definitions in the order build() writes them; both addField overloads append here.
	 */
	private List<de.pelrarix.spidermysql.customclasses.table.MySQLField> fields = new ArrayList<de.pelrarix.spidermysql.customclasses.table.MySQLField>();
	private List<Key> keys = new ArrayList<Key>();
	private List<ForeignKey> fKeys = new ArrayList<ForeignKey>();

	public TableBuilder(String tableName) {
		this.tableName = tableName;
		this.database = ConfigValues.MYSQL_DATABASE;
	}

	public TableBuilder(String tableName, String database) {
		this.tableName = tableName;
		this.database = database;
	}

	/**
	 * Takes the lists returned by information as they are, so later add calls append to those same
	 * list objects.
	 */
	public TableBuilder(TableInformation information) {
		this.tableName = information.getTableName();
		this.database = information.getDatabase();
		this.fields = information.getFieldList();
		this.keys = information.getKeyList();
		this.fKeys = information.getForeignKeyList();
	}

	public String getTableName() {
		return tableName;
	}

	public TableBuilder addField(de.pelrarix.spidermysql.customclasses.table.MySQLField field) {
		fields.add(field);

		return this;
	}

	/**
	 * Expands a serializable value into several columns. Each entry of the serializer's pattern
	 * for fieldName becomes a column named by the entry key, unless that key appears in exclude; a
	 * null exclude skips nothing. The returned builder is always this, since every path returns
	 * this or a recursive result of it.
	 */
	public TableBuilder addField(String fieldName, Class<?> field, String[] exclude) {
		ClassSerializer<?> serializer = ClassSerializer.getSerializer(field);
		TableBuilder ret = this;
		for (Map.Entry<String, Class<?>> entry : serializer.getPattern(fieldName).entrySet()) {
			boolean con = true;
			if (exclude != null)
				for (String exField : exclude)
					if (entry.getKey().equals(exField)) {
						con = false;
						break;
					}
			
			if (!con)
				continue;
			
			if (ClassSerializer.hasSerializer(entry.getValue())) {
				// An entry whose class has its own serializer is expanded recursively with the
				// same outer fieldName and the same exclude list, instead of becoming one column.
				ret = addField(fieldName, entry.getValue(), exclude);
				continue;
			}
			// Columns added here take their type's default length, e.g. varchar(50) for a String.
			ret = addField(new de.pelrarix.spidermysql.customclasses.table.MySQLField(entry.getKey(), ColumnType.getType(entry.getValue())));
		}
		
		return ret;
	}

	public TableBuilder addForeignKey(ForeignKey key) {
		fKeys.add(key);

		return this;
	}

	public TableBuilder addKey(Key key) {
		keys.add(key);

		return this;
	}

	public TableBuilder addFieldsOfClass(Class<?> clazz) {
		// Maps a key name to its column names and hides the keys field. The name "primary" is
		// reserved for the primary key, so a @Unique named "primary" joins that list and is
		// written as the primary key.
		HashMap<String, List<String>> keys = new HashMap<String, List<String>>();
		boolean adjust = clazz.isAnnotationPresent(MySQLClass.class) ? clazz.getAnnotation(MySQLClass.class).adjustFields() : false;
		for (Field f : clazz.getDeclaredFields()) {
			if (!f.isAnnotationPresent(MySQLField.class) && !clazz.isAnnotationPresent(MySQLClass.class))
				continue;
			
			if (f.isAnnotationPresent(Exclude.class))
				continue;
			
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			
			MySQLField ann = f.getAnnotation(MySQLField.class);
			
			// Serializer-backed fields expand into several columns and bypass the @MySQLField
			// overrides and the @Primary and @Unique handling below.
			if (ClassSerializer.hasSerializer(f.getType())) {
				this.addField(adjust ? ConventionFormatter.getMySQLName(f.getName()) : f.getName(), f.getType(), f.isAnnotationPresent(ExcludeField.class) ? f.getAnnotation(ExcludeField.class).fields() : null);
			} else {
			
				ColumnType type = ColumnType.getType(f.getType());
				de.pelrarix.spidermysql.customclasses.table.MySQLField mField = new de.pelrarix.spidermysql.customclasses.table.MySQLField(adjust ? ConventionFormatter.getMySQLName(f.getName()) : f.getName(), type);
				// Starts from the type default, e.g. a String field gives varchar(50) and a double
				// gives 0, which build() writes without parentheses.
				mField.setLength(type.getDefaultLength());
				if (ann != null) {
					if (ann.type() != ColumnType.NONE)
						mField.setType(ann.type());
					if (ann.length() != 0)
						mField.setLength(ann.length());
					// Null handling is set only when the annotation exists; otherwise the
					// MySQLField constructor's setting stays.
					mField.setAllowNull(!ann.notNull());
					mField.setAutoIncrement(ann.autoIncrement());
					mField.setPrimaryKey(ann.isPrimaryKey());
				}
				
				// A field whose type maps to NONE, such as a non-Serializable object with no
				// annotated type, produces no column and also joins no key.
				if(mField.getType().equalsIgnoreCase("none"))
					continue;
				
				// Key column lists hold the column name, as adjust renames it.
				if (f.isAnnotationPresent(Primary.class)) {
					if(!keys.containsKey("primary")) {
						// Arrays.asList alone is fixed-size, so it is wrapped in an ArrayList to
						// let later primary fields be appended.
						keys.put("primary", new ArrayList<String>(Arrays.asList(mField.getFieldName())));
					} else {
						List<String> list = keys.get("primary");
						list.add(mField.getFieldName());
						keys.put("primary", list);
					}
				}
				
				if (f.isAnnotationPresent(Unique.class)) {
					// Fields sharing one @Unique name collect into one composite unique key.
					List<String> list = !keys.containsKey(f.getAnnotation(Unique.class).name()) ? new ArrayList<String>() : keys.get(f.getAnnotation(Unique.class).name());
					list.add(mField.getFieldName());
					keys.put(f.getAnnotation(Unique.class).name(), list);
				}
				this.addField(mField);
			}
		}
		
		// HashMap iteration order is unspecified, so the order of key clauses in the statement can
		// vary.
		for (String key : keys.keySet()) {
			String[] fields = new String[keys.get(key).size()];
			for (int i = 0; i < fields.length; i++)
				fields[i] = keys.get(key).get(i);
			
			// The primary key gets an empty name because build() writes PRIMARY KEY without one;
			// unique keys keep their @Unique name.
			if (key.equals("primary"))
				this.addKey(new Key("", KeyType.PRIMARY, fields));
			else
				this.addKey(new Key(key, KeyType.UNIQUE, fields));
		}
		
		return this;
	}

	/**
	 * Each column renders as backticked name, type and optional length, then NOT NULL, DEFAULT,
	 * AUTO_INCREMENT and PRIMARY KEY in that order. For example an int field id with notNull and
	 * autoIncrement gives `id` int(11) NOT NULL AUTO_INCREMENT.
	 */
	public void build() {
		String query = "CREATE TABLE IF NOT EXISTS " + getTarget() + " (";

		for (int i = 0; i < fields.size(); i++) {
			de.pelrarix.spidermysql.customclasses.table.MySQLField field = fields.get(i);
			query = ((i != 0) ? query + ", " : query) + "`" + field.getFieldName() + "` " + field.getType() + ((field.getLength() != 0) ? "(" + field.getLength() + ")" : "");
			
			if (!field.allowNull()) {
				query += " NOT NULL";
			}
			
			if (field.getDefaultValue() != null) {
				try {
					// Integer defaults are written bare and everything else quoted, so 5 gives
					// DEFAULT 5 while 5.0 fails parseInt and gives DEFAULT '5.0'.
					int defaultValue = Integer.parseInt(field.getDefaultValue().toString());
					
					query += " DEFAULT " + defaultValue;
				} catch (Exception e) {
					query += " DEFAULT '" + field.getDefaultValue().toString() + "'";
				}
			}
			
			if(field.isAutoIncrement()) {
				query += " AUTO_INCREMENT";
			}
			
			// MySQL allows one primary key per table, so a column flagged here must not also be
			// listed in a PRIMARY Key.
			if(field.isPrimaryKey()) {
				query += " PRIMARY KEY";
			}
		}
		
		if(!keys.isEmpty()) {
			for (Key key : keys) {
				// Builds the backticked column list, e.g. a and b give `a`, `b`; this local hides
				// the keys field.
				String keys = "";
				for (int i = 0; i < key.getColumns().length; i++) {
					keys += (i == 0 ?  "`" + key.getColumns()[i] + "`" : ", `" + key.getColumns()[i] + "`");
				}
				switch(key.getKeyType()) {
					case PRIMARY:
						query += ", PRIMARY KEY (" + keys + ")";
						break;
					case UNIQUE:
						query += ", " + "UNIQUE KEY `" + key.getKeyName() + "` (" + keys + ")";
						break;
				}
				
			}
		}

		if (!fKeys.isEmpty()) {
			query += ", ";
			for (int i = 0; i < fKeys.size(); i++) {
				ForeignKey key = fKeys.get(i);
				
				query += ((i != 0) ? ", " : "");
				
				String targetC = "";
				for (int j = 0; j < key.getTargetColumns().length; j++) {
					targetC += ((j == 0) ? "`" + key.getTargetColumns()[j] + "`" : ", `" + key.getTargetColumns()[j] + "`");
				}
				
				String referenceC = "";
				for (int j = 0; j < key.getReferenceColumns().length; j++) {
					referenceC += ((j == 0) ? "`" + key.getReferenceColumns()[j] + "`" : ", `" + key.getReferenceColumns()[j] + "`");
				}
				
				// The referenced table is written as a single backticked name with no database
				// prefix, unlike the target from getTarget().
				query += "CONSTRAINT `" + key.getKeyName() + "` FOREIGN KEY (" + targetC + ") REFERENCES `" + key.getRefrenceTable() +
						"` (" + referenceC + ") ON DELETE " + key.getOnDelete().getAction() + " ON UPDATE " + key.getOnUpdate().getAction();
				
			}
		}

		query += ") ENGINE=InnoDB";

		ConnectionManager.insertStatement(query, true);
		
		// Installing Triggers
		for (Map.Entry<String, Connection> connection : ConnectionManager.getBackupConnections().entrySet()) {
			// Each string joins name:NEW.name or name:OLD.name pairs with semicolons; for columns
			// id and name, insertQuery is id:NEW.id;name:NEW.name. The update uses OLD values of
			// every column to locate the row and NEW values to set it.
			String insertQuery = "";
			String updateQueryWhat = "";
			String updateQueryWhere = "";
			String deleteQuery = "";
			for (int i = 0; i < fields.size(); i++) {
				de.pelrarix.spidermysql.customclasses.table.MySQLField field = fields.get(i);
				insertQuery += (i == 0 ? field.getFieldName() + ":NEW." + field.getFieldName() : ";" + field.getFieldName() + ":NEW." + field.getFieldName());
				updateQueryWhat += (i == 0 ? field.getFieldName() + ":NEW." + field.getFieldName() : ";" + field.getFieldName() + ":NEW." + field.getFieldName());
				updateQueryWhere += (i == 0 ? field.getFieldName() + ":OLD." + field.getFieldName() : ";" + field.getFieldName() + ":OLD." + field.getFieldName());
				deleteQuery += (i == 0 ? field.getFieldName() + ":OLD." + field.getFieldName() : ";" + field.getFieldName() + ":OLD." + field.getFieldName());
			}
			// Trigger names combine the connection key, table and event, e.g. key b1 and table
			// users give b1_users_insert, so each connection gets its own three triggers.
			Trigger insertTrigger = new Trigger(connection.getKey() + "_" + tableName + "_insert");
			insertTrigger.builder(tableName, TriggerTime.AFTER, TriggerEvent.INSERT).addStatement(new MySQLTableSyntax(tableName, connection.getKey(), true).insert(insertQuery)).build();
			
			Trigger updateTrigger = new Trigger(connection.getKey() + "_" + tableName + "_update");
			updateTrigger.builder(tableName, TriggerTime.AFTER, TriggerEvent.UPDATE).addStatement(new MySQLTableSyntax(tableName, connection.getKey(), true).update(updateQueryWhat, updateQueryWhere)).build();
			
			Trigger deleteTrigger = new Trigger(connection.getKey() + "_" + tableName + "_delete");
			deleteTrigger.builder(tableName, TriggerTime.AFTER, TriggerEvent.DELETE).addStatement(new MySQLTableSyntax(tableName, connection.getKey(), true).delete(deleteQuery)).build();
			
		}
		
		// Registration happens only after the statement and triggers have been issued.
		if(ConfigValues.ENABLE_TABLE_REGISTRY) {
			TableRegistry.registerTable(this);
		}
	}

	/**
	 * Quotes database and table separately, e.g. db and users give `db`.`users`.
	 */
	public String getTarget() {
		return "`" + this.database + "`.`" + this.tableName + "`";
	}

	public String getDatabase() {
		return this.database;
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
