/*
 * Builds MySQL statement strings for one table and runs none of them. Data methods take a compact
 * list of key:value pairs separated by semicolons, check it against a pattern, and expand it into
 * backticked column names, bare ints or escaped quoted text. Keys written as column>sub are
 * gathered into one JSON object per column and stored as a single quoted value. Object-based
 * inserts first turn an object's fields into such a list by reflection in getSpiderList. Table,
 * database and the rowReferences flag are fixed at construction and read by getTarget and the
 * value builders, while the schema methods render field and key descriptions into ALTER TABLE
 * statements and query information_schema for existing keys.
 */
package de.pelrarix.spidermysql.customclasses.syntax;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.ConventionFormatter;
import de.pelrarix.spidermysql.customclasses.builder.ColumnType;
import de.pelrarix.spidermysql.customclasses.builder.Exclude;
import de.pelrarix.spidermysql.customclasses.builder.ExcludeField;
import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.builder.KeyType;
import de.pelrarix.spidermysql.customclasses.builder.MySQLClass;
import de.pelrarix.spidermysql.customclasses.table.ClassSerializer;
import de.pelrarix.spidermysql.customclasses.table.MySQLField;
import de.pelrarix.spidermysql.customclasses.table.TableClass;
import de.pelrarix.spidermysql.utils.ConfigValues;
import de.pelrarix.spidermysql.utils.Serializer;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.simple.JSONObject;

public class MySQLTableSyntax {

	private String tableName;
	private String database;
	/**
	 * Defaults to false, so only the three-argument constructor enables OLD. and NEW. references;
	 * with the other constructors such values are written as quoted text.
	 */
	private boolean rowReferences;
	
	/**
	 * Takes the database from ConfigValues.MYSQL_DATABASE; if that is null, getTarget writes the
	 * table name alone.
	 */
	public MySQLTableSyntax(String tableName) {
		this.tableName = tableName;
		this.database = ConfigValues.MYSQL_DATABASE;
	}
	
	public MySQLTableSyntax(String tableName, String database) {
		this.tableName = tableName;
		this.database = database;
	}
	
	/**
	 * With rowReferences, a value such as NEW.a or OLD.a names the column of a trigger's row;
	 * otherwise every value is text.
	 */
	public MySQLTableSyntax(String tableName, String database, boolean rowReferences) {
		this(tableName, database);
		this.rowReferences = rowReferences;
	}
	
	/**
	 * Copies name and database from the TableClass, leaving rowReferences false.
	 */
	public MySQLTableSyntax(TableClass table) {
		this.tableName = table.getTableName();
		this.database = table.getDatabase();
	}

	/**
	 * A malformed list is passed to ConnectionManager.handleException with false rather than
	 * thrown here, unlike the get, update and delete builders. Example: "id:5;name:Bob" gives
	 * INSERT INTO `db`.`t` (`id` , `name`) VALUES (5 , 'Bob').
	 */
	public String insert(String values) {
		if(!checkSyntax(values)) {
			ConnectionManager.handleException(new IllegalArgumentException("Syntax error for query " + values), false);
		}
		return "INSERT INTO " + getTarget() + " (" +
				getEscapedKeyList(values, ",") + ") VALUES " +
				"(" + getEscapedValueList(values,",") + ")";
	}

	/**
	 * On a duplicate key every listed column is set again, key columns included, using the comma
	 * form of the key=value list: "id:5;name:Bob" ends with ON DUPLICATE KEY UPDATE `id`=5 ,
	 * `name`='Bob'.
	 */
	public String insertUpdate(String values) {
		if(!checkSyntax(values)) {
			ConnectionManager.handleException(new IllegalArgumentException("Syntax error for query " + values), false);
		}
		return "INSERT INTO " + getTarget() + " (" +
				getEscapedKeyList(values, ",") + ") VALUES " +
				"(" + getEscapedValueList(values,",") + ")" + 
				" ON DUPLICATE KEY UPDATE " + getEscapedKeyValueList(values,",");
	}

	/**
	 * INSERT IGNORE makes MySQL skip a row that would break a primary or unique key instead of
	 * failing the statement.
	 */
	public String insertIgnore(String values) {
		if(!checkSyntax(values)) {
			ConnectionManager.handleException(new IllegalArgumentException("Syntax error for query " + values), false);
		}
		return "INSERT IGNORE INTO " + getTarget() + " (" +
				getEscapedKeyList(values, ",") + ") VALUES " +
				"(" + getEscapedValueList(values,",") + ")";
	}

	/**
	 * The add text is appended to the reflected list after a semicolon, so extra pairs, such as a
	 * column the object lacks, go through the same check and expansion.
	 */
	public String insert(Object object, String add) {
		return insert(getSpiderList(object, add));
	}

	public String insert(Object object) {
		return insert(object, "");
	}

	public String insertUpdate(Object object, String add) {
		return insertUpdate(getSpiderList(object, add));
	}

	public String insertUpdate(Object object) {
		return insertUpdate(object, "");
	}

	public String insertIgnore(Object object, String add) {
		return insertIgnore(getSpiderList(object, add));
	}

	public String insertIgnore(Object object) {
		return insertIgnore(object, "");
	}

	/**
	 * what is a semicolon list of column names or a lone *, and where must hold at least one pair,
	 * so this never selects without a WHERE clause. Example: get("name;age", "id:5") gives SELECT
	 * `name` , `age` FROM `db`.`t` WHERE `id`=5.
	 */
	public String get(String what, String where) {
		if(!checkListSyntax(what) && !what.equalsIgnoreCase("*")) {
			throw new IllegalArgumentException("Syntax error for query " + what);
		}
		if(!checkSyntax(where)) {
			throw new IllegalArgumentException("Syntax error for query " + where);
		}
		
		return "SELECT " + (what.equals("*") ? what : getEscapedKeyList(what, ",")) + 
				" FROM " + getTarget() +
				" WHERE " + getEscapedKeyValueList(where, "AND");
	}

	public String get(String where) {
		if(!checkSyntax(where)) {
			throw new IllegalArgumentException("Syntax error for query " + where);
		}
		return "SELECT * FROM " + getTarget() + 
				" WHERE " + getEscapedKeyValueList(where, "AND");
	}

	/**
	 * An empty where is the one value allowed past the pair check, and it drops the WHERE clause
	 * so the update hits every row; pairs in what join with commas, pairs in where with AND.
	 */
	public String update(String what, String where) {
		if(!checkSyntax(what)) {
			throw new IllegalArgumentException("Syntax error for query " + what);
		}
		if(!checkSyntax(where) && !where.equals("")) {
			throw new IllegalArgumentException("Syntax error for query " + where);
		}
		String query = "UPDATE " + getTarget() +
				" SET " + getEscapedKeyValueList(what, ",");
		if(!where.equals("")) {
			query += " WHERE " + getEscapedKeyValueList(where, "AND");
		}
		return query;
	}

	/**
	 * Delegates with an empty where, so the resulting UPDATE has no WHERE clause and applies to
	 * all rows.
	 */
	public String update(String what) {
		if(!checkSyntax(what)) {
			throw new IllegalArgumentException("Syntax error for query " + what);
		}
		return update(what, "");
	}

	/**
	 * The where list must be non-empty, so this never builds an unconditional DELETE; truncate
	 * empties the whole table.
	 */
	public String delete(String where) {
		if(!checkSyntax(where)) {
			throw new IllegalArgumentException("Syntax error for query " + where);
		}
		return "DELETE FROM " + getTarget() +
				" WHERE " + getEscapedKeyValueList(where, "AND");
	}

	public String get() {
		return "SELECT * FROM " + getTarget();
	}

	public String truncate() {
		return "TRUNCATE " + getTarget();
	}

	/**
	 * Backticks wrap each name: a null database gives `table`, otherwise `db`.`table`.
	 */
	public String getTarget() {
		return database == null ? "`" + tableName + "`" : "`" + database + "`.`" + tableName + "`";
	}

	public String getDatabase() {
		return database;
	}


	/**
	 * A length of 0 writes the type without parentheses. Only NOT NULL is appended; unlike
	 * addField and changeColumnType, no default or AUTO_INCREMENT is written.
	 */
	public String changeColumn(String field, MySQLField newField) {
		String query = "ALTER TABLE " + getTarget() + " CHANGE COLUMN `" + field + "` `" + newField.getFieldName() + "` " + newField.getType() +
				(newField.getLength() != 0 ? "(" + newField.getLength() + ")" : "");
		if(!newField.allowNull()) {
			query += " NOT NULL";
		}
		return query;
	}

	/**
	 * A null default is dropped. Other values go through Integer.parseInt rather than plainInt, so
	 * 007 becomes SET DEFAULT 7 while abc becomes SET DEFAULT 'abc'.
	 */
	public String setColumnDefault(String field, Object newDefault) {
		String query = "ALTER TABLE " + getTarget() + " ALTER COLUMN `" + field + "`";
		if(newDefault == null) {
			query += " DROP DEFAULT";
		}else{
			try{
				int defaultValue = Integer.parseInt(newDefault.toString());
				query += " SET DEFAULT " + defaultValue;
			}catch(Exception e) {
				query += " SET DEFAULT '" + escapeLiteral(newDefault.toString()) + "'";
			}
			
		}
		return query;
	}

	/**
	 * MODIFY keeps the column name and rewrites its type, nullability and AUTO_INCREMENT; no
	 * default is written.
	 */
	public String changeColumnType(MySQLField field) {
		String query = "ALTER TABLE " + getTarget() + " MODIFY COLUMN `" + field.getFieldName() + "` " + field.getType() + (field.getLength() != 0 ? "(" + field.getLength() + ")" : "");
		if(!field.allowNull()) {
			query += " NOT NULL";
		}
		if(field.isAutoIncrement()) {
			query += " AUTO_INCREMENT";
		}
		return query;
	}

	/**
	 * The default follows the setColumnDefault rule: a value Integer.parseInt accepts is written
	 * bare, anything else as an escaped quoted literal, so a non-null column of length 11 with
	 * default 0 ends in (11) NOT NULL DEFAULT 0.
	 */
	public String addField(MySQLField field) {
		String query = "ALTER TABLE " + getTarget() + " ADD COLUMN `" + field.getFieldName() + "` " + field.getType() + (field.getLength() != 0 ? "(" + field.getLength() + ")" : "");
		if(!field.allowNull()) {
			query += " NOT NULL";
		}
		if(field.getDefaultValue() != null) {
			try{
				int defaultValue = Integer.parseInt(field.getDefaultValue().toString());
				query += " DEFAULT " + defaultValue;
			}catch(Exception e) {
				query += " DEFAULT '" + escapeLiteral(field.getDefaultValue().toString()) + "'";
			}
		}
		if(field.isAutoIncrement()) {
			query += " AUTO_INCREMENT";
		}
		return query;
	}

	public String dropColumn(String field) {
		return "ALTER TABLE " + getTarget() + " DROP COLUMN `" + field + "`";
	}

	public String dropPrimaryKey() {
		return "ALTER TABLE " + getTarget() + " DROP PRIMARY KEY";
	}

	public String dropKey(String key) {
		return "ALTER TABLE " + getTarget() + " DROP KEY `" + key  + "`";
	}

	public String dropForeignKey(String foreignKey) {
		return "ALTER TABLE " + getTarget() + " DROP FOREIGN KEY `" + foreignKey  + "`";
	}
	
	/**
	 * Columns are joined as `a`, `b`. Only PRIMARY and UNIQUE append a key clause; a primary key
	 * is written without a name, a unique key with getKeyName.
	 */
	public String addKey(Key key) {
		String query = "ALTER TABLE " + getTarget() + " ADD ";
		String keys = "";
		for(int i = 0; i < key.getColumns().length; i++) {
			keys += i == 0 ? "`" + key.getColumns()[i] + "`" : ", `" + key.getColumns()[i] + "`";
		}
		switch(key.getKeyType()) {
		case PRIMARY:
			query += "PRIMARY KEY (" + keys + ")";
			break;
		case UNIQUE:
			query += "UNIQUE KEY `" + key.getKeyName() + "` (" + keys + ")";
			break;
		default:
			break;
		}
		return query;
	}
	
	/**
	 * Target columns belong to this table and reference columns to the referenced table, paired by
	 * position; the referenced table is written without a database prefix. ON DELETE and ON UPDATE
	 * take the action text of the key's two rules.
	 */
	public String addForeignKey(ForeignKey key) {
		String query = "ALTER TABLE " + getTarget() + " ADD ";
		String targetC = "";
		for(int j = 0; j < key.getTargetColumns().length; j++) {
			targetC += j == 0 ? "`" + key.getTargetColumns()[j] + "`" : ", `" + key.getTargetColumns()[j] + "`";
		}
		String referenceC = "";
		for(int j = 0; j < key.getReferenceColumns().length; j++) {
			referenceC += j == 0 ? "`" + key.getReferenceColumns()[j] + "`" : ", `" + key.getReferenceColumns()[j] + "`";
		}
		query += "CONSTRAINT `" + key.getKeyName() + "` FOREIGN KEY (" + targetC + ") REFERENCES `" + key.getRefrenceTable() + "` (" + referenceC + ") " +
		"ON DELETE " + key.getOnDelete().getAction() + " ON UPDATE " + key.getOnUpdate().getAction();
		return query;
	}

	/**
	 * IF EXISTS lets the statement succeed when the table is already gone.
	 */
	public String drop() {
		return "DROP TABLE IF EXISTS " + getTarget();
	}

	public String describe() {
		return "DESCRIBE " + getTarget();
	}
	
	/**
	 * Lists each key column of this table with its constraint name and, for foreign keys, the
	 * referenced table and column and the update and delete rules; the LEFT JOIN keeps primary and
	 * unique keys, whose rule columns come back NULL. Table and schema are matched as escaped
	 * string literals.
	 */
	public String showKeys() {
		return "SELECT `information_schema`.`KEY_COLUMN_USAGE`.`CONSTRAINT_NAME`,`information_schema`.`KEY_COLUMN_USAGE`.`COLUMN_NAME`,`information_schema`.`KEY_COLUMN_USAGE`.`REFERENCED_TABLE_NAME`,`information_schema`.`KEY_COLUMN_USAGE`.`REFERENCED_COLUMN_NAME`,`information_schema`.`REFERENTIAL_CONSTRAINTS`.`UPDATE_RULE`,`information_schema`.`REFERENTIAL_CONSTRAINTS`.`DELETE_RULE` " +
				"FROM `information_schema`.`KEY_COLUMN_USAGE`" +
				"LEFT JOIN `information_schema`.`REFERENTIAL_CONSTRAINTS` ON `information_schema`.`REFERENTIAL_CONSTRAINTS`.`CONSTRAINT_NAME` = " +
				"`information_schema`.`KEY_COLUMN_USAGE`.`CONSTRAINT_NAME` " +
				"WHERE `information_schema`.`KEY_COLUMN_USAGE`.`TABLE_NAME` = '" + escapeLiteral(String.valueOf(tableName)) + "' AND TABLE_SCHEMA = '" + escapeLiteral(String.valueOf(database)) + "' " +
				"GROUP BY `information_schema`.`KEY_COLUMN_USAGE`.`CONSTRAINT_NAME`, `information_schema`.`KEY_COLUMN_USAGE`.`COLUMN_NAME`";
	}

	
	// STATIC UTILS
	
	private static String escapeLiteral(String value) {
		// Doubling backslashes and single quotes lets the value sit inside '...' under MySQL's
		// default escaping: O'Br\x becomes O''Br\\x.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * The int a value is written as, so that text such as 007 or +5 stays text.
	 */
	public static int plainInt(String value) {
		// Integer.parseInt accepts leading zeros and a plus sign, so the round trip through
		// String.valueOf rejects them; -3 passes, and a value beyond int range already fails in
		// parseInt, so 99999999999 stays text too.
		int intValue = Integer.parseInt(value);
		if(!String.valueOf(intValue).equals(value)) {
			throw new NumberFormatException(value);
		}
		return intValue;
	}

	/**
	 * Accepts one or more non-empty names separated by single semicolons; an empty string, a
	 * leading or trailing semicolon, or ;; fails.
	 */
	private static boolean checkListSyntax(String raw) {
		return raw.matches("^[^;]+(;[^;]+)*");
	}

	/**
	 * Each pair needs a key free of ; and : and a non-empty value free of ;, split at the first
	 * colon, so a value may contain colons, as in time:12:30. The whole string must match, so an
	 * empty string fails.
	 */
	private static boolean checkSyntax(String raw) {
		return raw.matches("^[^;:]+:[^;]+(;[^;:]+:[^;]+)*");
	}

	/**
	 * Only the text before the first colon is used, so a bare name list such as "name;age" also
	 * works. Example: "a:1;data>x:2;b:3" gives `a` , `b` , `data`.
	 */
	private static String getEscapedKeyList(String raw, String connector) {
		String ret = "";
		// Sub-keys such as data>x share one column, listed after the plain ones as the value list does.
		HashSet<String> jsons = new HashSet<String>();
		for(int i = 0; i < raw.split(";").length; i++) {
			String key = raw.split(";")[i].split(":", 2)[0];
			if(key.matches("[^>]+>[^>]+")) {
				jsons.add(key.split(">")[0]);
			}else{
				ret += ret.equals("") ? "`" + key + "`" : " " + connector + " " + "`" + key + "`";
			}
		}
		for(String json: jsons) {
			ret += ret.equals("") ? "`" + json + "`" : " " + connector + " " + "`" + json + "`";
		}
		return ret;
	}

	/**
	 * Values come in the key list's order: plain columns first, then one JSON text per sub-key
	 * column. Ints join with a bare connector and other values with a spaced one, so "a:1;b:2;c:x"
	 * gives 1,2 , 'x'. Sub-key values are stored as JSON strings: data>x:2 becomes '{"x":"2"}'.
	 */
	@SuppressWarnings("unchecked")
	private String getEscapedValueList(String raw, String connector) {
		String ret = "";
		HashMap<String,JSONObject> jsons = new HashMap<String,JSONObject>();
		for(int i = 0; i < raw.split(";").length; i++) {
			String key = raw.split(";")[i].split(":", 2)[0];
			String value = raw.split(";")[i].split(":", 2)[1];
			if(key.matches("[^>]+>[^>]+")) {
				String subkey = key.split(">")[0];
				JSONObject json = jsons.containsKey(subkey) ? jsons.get(subkey) : new JSONObject();
				json.put(key.split(">", 2)[1], value);
				jsons.put(subkey, json);
			}else{
				String pre = "";
				// With rowReferences, NEW.price is split at the dot into the prefix NEW. and the
				// column price, and written as NEW.`price` instead of a quoted string.
				if(rowReferences && value.matches("^(OLD|NEW)(\\.{1})\\w([^\\.]*)")) {
					pre = value.split("\\.")[0]+ ".";
					value = value.split("\\.")[1];
					ret += (ret.equals("") ? pre + "`" + value + "`" : " " + connector + " " + pre + "`" + value + "`");
				}else{
					try{
						int intValue = plainInt(value);
						ret += (ret.equals("") ? intValue : connector + intValue);
					}catch(Exception e) {
						ret += (ret.equals("") ? "'" + escapeLiteral(value) + "'" : " " + connector + " " + "'" + escapeLiteral(value) + "'");
					}
				}
			}
		}
		for(Map.Entry<String, JSONObject> json: jsons.entrySet()) {
			ret += (ret.equals("") ? "'" + escapeLiteral(json.getValue().toJSONString()) + "'" : " " + connector + " '"  + escapeLiteral(json.getValue().toJSONString()) + "'");
		}
		return ret;
	}

	/**
	 * Builds the key=value pairs for SET, WHERE and ON DUPLICATE KEY UPDATE. With AND,
	 * "id:5;name:O'Brien" gives `id`=5 AND `name`='O''Brien'; a sub-key pair data>x:1 appends
	 * `data`='{"x":"1"}' after the plain pairs, so in a WHERE the whole JSON text is compared.
	 */
	@SuppressWarnings("unchecked")
	private String getEscapedKeyValueList(String raw, String connector) {
		String ret = "";
		HashMap<String,JSONObject> jsons = new HashMap<String,JSONObject>();
		for(int i = 0; i < raw.split(";").length; i++) {
			String key = raw.split(";")[i].split(":", 2)[0];
			String value = raw.split(";")[i].split(":", 2)[1];
			if(key.matches("[^>]+>[^>]+")) {
				String subkey = key.split(">")[0];
				JSONObject json = jsons.containsKey(subkey) ? jsons.get(subkey) : new JSONObject();
				json.put(key.split(">", 2)[1], value);
				jsons.put(subkey, json);
			}else{
				String pre = "";
				// Example: "id:NEW.id" gives `id`<=>NEW.`id` in an AND list and `id`=NEW.`id` in a
				// comma list.
				if(rowReferences && value.matches("^(OLD|NEW)(\\.{1})\\w([^\\.]*)")) {
					pre = value.split("\\.")[0]+ ".";
					value = value.split("\\.")[1];
					// In an AND list the row is matched with <=>, which is also true for NULL and NULL.
					String equals = connector.equals("AND") ? "<=>" : "=";
					ret += (ret.equals("") ? "`" + key + "`" + equals + pre + "`" + value + "`" : " " + connector + " " + "`" + key + "`" + equals + pre + "`" + value + "`");
				}else{
					try{
						int intValue = plainInt(value);
						ret += (ret.equals("") ? "`" + key + "`=" + intValue : " " + connector + " " + "`" + key + "`=" + intValue);
					}catch(Exception e) {
						ret += (ret.equals("") ? "`" + key + "`='" + escapeLiteral(value) + "'" : " " + connector + " " + "`" + key + "`='" + escapeLiteral(value) + "'");
					}
				}
			}
		}
		for(Map.Entry<String, JSONObject> json: jsons.entrySet()) {
			ret += (ret.equals("") ? "`" + json.getKey() + "`='" + escapeLiteral(json.getValue().toJSONString()) + "'" : " " + connector + " `" + json.getKey() + "`='" + escapeLiteral(json.getValue().toJSONString()) + "'");
		}
		return ret;
	}

	/**
	 * Reads the non-static fields declared by the object's own class that carry the builder's
	 * MySQLField annotation, or all of them when the class carries MySQLClass, skipping those
	 * marked Exclude. Values are concatenated raw into name:value pairs and checked and escaped
	 * only later by the insert builders. Example: fields id=3, active=true and name=null give
	 * id:3;active:1.
	 */
	@SuppressWarnings("unchecked")
	private String getSpiderList(Object object, String add) {
		String list = "";
		boolean first = true;
		boolean adjust = false;
		// adjustFields on MySQLClass switches names to ConventionFormatter.getMySQLName; without
		// the annotation names are used as declared.
		if(object.getClass().isAnnotationPresent(MySQLClass.class)) {
			adjust = object.getClass().getAnnotation(MySQLClass.class).adjustFields();
		}
		for(int i = 0; i < object.getClass().getDeclaredFields().length; i++) {
			Field field = object.getClass().getDeclaredFields()[i];
			field.setAccessible(true);
			if((field.isAnnotationPresent(de.pelrarix.spidermysql.customclasses.builder.MySQLField.class) || object.getClass().isAnnotationPresent(MySQLClass.class)) 
					&& !field.isAnnotationPresent(Exclude.class) && !Modifier.isStatic(field.getModifiers())) {
				String fieldName = adjust ? ConventionFormatter.getMySQLName(field.getName()) : field.getName();
				try {
					// A registered ClassSerializer can turn one field into several column pairs;
					// serializeObject is called again for each index, and the entry at that index
					// of its entry set is used.
					if(ClassSerializer.hasSerializer(field.getType())) {
						for(int index = 0; index < ClassSerializer.getSerializer(field.getType()).serializeObject(fieldName, field.get(object)).size(); index++) {
							Map.Entry<String, Object> entry = (Map.Entry<String, Object>) ClassSerializer.getSerializer(field.getType()).serializeObject(fieldName, field.get(object)).entrySet().toArray()[index];
							// ExcludeField lists serialized keys to drop from this field's output.
							if(field.isAnnotationPresent(ExcludeField.class)) {
								boolean con = true;
								for(String exField: field.getAnnotation(ExcludeField.class).fields()) {
									if(entry.getKey().equals(exField)) {
										con = false;
									}
								}
								// skip only this serialized entry
								if(!con) {
									continue;
								}
							}
							// a null value is left out, so the column stays NULL
							if(entry.getValue() == null) {
								continue;
							}
							if(first) {
								list += entry.getKey() + ":" + entry.getValue();
								first = false;
							}else{
								list += ";" + entry.getKey() + ":" + entry.getValue(); 
							}
						}
					}else if(field.getType().isEnum() && ColumnType.getType(field.getType()) == ColumnType.NONE) {
						list += first ? fieldName + ":" + ((Enum<?>) field.get(object)).name(): ";" + fieldName + ":" + ((Enum<?>) field.get(object)).name();
					}else if(Serializable.class.isAssignableFrom(field.getType()) && ColumnType.getType(field.getType()) == ColumnType.NONE) {
						list += first ? fieldName + ":" + Serializer.serialize(field.get(object)) : ";" + fieldName + ":" + Serializer.serialize(field.get(object));
					}else{
						Object value = field.get(object);
						// a null value is left out, so the column stays NULL; a boolean is written as 1 or 0
						if(value == null) {
							continue;
						}
						if(value instanceof Boolean) {
							value = (Boolean) value ? 1 : 0;
						}
						list += first ? fieldName + ":" + value : ";" + fieldName + ":" + value;
					}
				} catch (IllegalArgumentException | IllegalAccessException e) {
				}
				// Reached for every included field except a null in the plain branch, so later
				// pairs get a leading semicolon.
				first = false;
			}
		}
		// add is appended only when non-empty, after a semicolon.
		if(!add.equals("")) {
			list += ";" + add;
		}
		return list;
	}

}
