/*
 * Builds MySQL statements as strings for one table, optionally qualified by a database, and passes
 * each one to ConnectionManager: writes go through insertStatement, and reads go through
 * resultStatement wrapped in a RecordResult. Row data arrives as "key:value;key:value" strings.
 * Each key becomes a backtick-quoted identifier, and each value becomes either a bare int or a
 * quoted string literal, using the two private quoting helpers. Schema changes take MySQLField,
 * Key and ForeignKey objects. The drop-all methods first ask InformationSchema for existing keys
 * and then call the single-drop methods once per result.
 */
package de.pelrarix.spidermysql.customclasses;

import de.pelrarix.spidermysql.plugin.ConfigValues;

public class TableClass {

	/**
	 * Kept unquoted; getTarget quotes it for SQL, while the InformationSchema lookups receive the
	 * raw name.
	 */
	private String tableName;
	/**
	 * Stays null when the one-argument constructor is used; getTarget then emits an unqualified
	 * name, and the drop-all methods fall back to ConfigValues.MYSQL_DATABASE.
	 */
	private String database;
	
	/**
	 * Created once in the constructor with the same table name and database, and handed out
	 * unchanged by builder().
	 */
	private TableBuilder builder;
	
	public TableClass(String tableName) {
		this.tableName = tableName;
		builder = new TableBuilder(getTableName());
	}
	
	public TableClass(String tableName, String database) {
		this.tableName = tableName;
		this.database = database; 
		builder = new TableBuilder(getTableName(), getDatabase());
	}
	
	/**
	 * Default insert method!
	 * @param values key1:value1;key2:value2;key3:value3 ...
	 * 
	 */
	public void insert(String values) {
		// Keys and values are read from the same pairs in the same order, so column and value
		// positions line up; "id:5;name:Bob" becomes INSERT INTO `players` (`id`,`name`) VALUES
		// (5,'Bob').
		String query = "INSERT INTO " + getTarget() + " (";

		for (int i = 0; i < values.split(";").length; i++) {
			query += i == 0 ? quoteName(values.split(";")[i].split(":")[0]) : "," + quoteName(values.split(";")[i].split(":")[0]);
		}

		query += ") VALUES (";

		for (int i = 0; i < values.split(";").length; i++) {
			// Each pair must contain a colon; a pair without one makes split(":")[1] throw
			// ArrayIndexOutOfBoundsException before anything is sent.
			String value = values.split(";")[i].split(":")[1];
			try {
				// "42" and "-7" go in unquoted, and "042" becomes 42, while "3.5", "abc" or
				// "99999999999" (beyond int range) fail parsing and are quoted as text.
				int intValue = Integer.parseInt(value);
				query += i == 0 ? intValue : "," + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteText(value) : "," + quoteText(value);
			}
		}

		query += ")";
		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * Insert or Update with duplicate key!
	 * @param values key1:value1;key2:value2;key3:value3 ...
	 * 
	 */
	public void insertUpdate(String values) {
		// Builds the same column and value lists as insert, then repeats every pair, key columns
		// included, after ON DUPLICATE KEY UPDATE; "id:5;coins:10" ends with ON DUPLICATE KEY
		// UPDATE `id`=5, `coins`=10.
		String query = "INSERT INTO "+getTarget()+" (";
		
		for(int i = 0; i < values.split(";").length; i++) {
			query += (i==0 ? quoteName(values.split(";")[i].split(":")[0]) : ","+quoteName(values.split(";")[i].split(":")[0]));
		}
		
		query += ") VALUES (";
		
		for(int i = 0; i < values.split(";").length; i++) {
			String value = values.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += (i==0 ? intValue : ","+intValue);
			} catch(Exception e) {
				query += (i==0 ? quoteText(value) : ","+quoteText(value));
			}
		}
		
		query += ") ON DUPLICATE KEY UPDATE ";

		for (int i = 0; i < values.split(";").length; i++) {
			String key = values.split(";")[i].split(":")[0];
			String value = values.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += i == 0 ? quoteName(key) + "=" + intValue : ", " + quoteName(key) + "=" + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteName(key) + "=" + quoteText(value) : ", " + quoteName(key) + "=" + quoteText(value);
			}
		}

		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * Insert or Nothing - if duplicatekey then nothing will happen!
	 * @param values key1:value1;key2:value2;key3:value3 ...
	 */
	public void insertIgnore(String values) {
		// IGNORE makes MySQL skip a row that would violate a unique or primary key, instead of
		// failing; otherwise this builds the same statement as insert.
		String query = "INSERT IGNORE INTO " + getTarget() + " (";

		for (int i = 0; i < values.split(";").length; i++) {
			query += i == 0 ? quoteName(values.split(";")[i].split(":")[0])
					: "," + quoteName(values.split(";")[i].split(":")[0]);
		}

		query += ") VALUES (";

		for (int i = 0; i < values.split(";").length; i++) {
			String value = values.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += i == 0 ? intValue : "," + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteText(value) : "," + quoteText(value);
			}
		}

		query += ")";
		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * Get information based on where clause!
	 * @param what columns (comma separated)
	 * @param where key1:value1;key2:value2;key3:value3 ...
	 * @return RecordResult
	 */
	public RecordResult get(String what, String where) {
		// The column list is split on commas with no trimming, so "id, name" yields `id`,` name`
		// with the space inside the backticks; the WHERE pairs are joined with AND and only test
		// equality.
		String query = "SELECT ";

		for (int i = 0; i < what.split(",").length; i++) {
			query += i == 0 ? quoteName(what.split(",")[i])	: "," + quoteName(what.split(",")[i]);
		}

		query += " FROM " + getTarget()+ " WHERE ";

		for (int i = 0; i < where.split(";").length; i++) {
			String key = where.split(";")[i].split(":")[0];
			String value = where.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += i == 0 ? quoteName(key) + "=" + intValue : " AND " + quoteName(key) + "=" + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteName(key) + "=" + quoteText(value) : " AND " + quoteName(key) + "=" + quoteText(value);
			}
		}
		
		// The reading call's result is wrapped directly; any empty or missing result is handled by
		// RecordResult and ConnectionManager.
		return new RecordResult(ConnectionManager.resultStatement(query));
	}
	
	/**
	 * Get information only with where clause!
	 * @param where key1:value1;key2:value2;key3:value3 ...
	 * @return RecordResult
	 */
	public RecordResult get(String where) {
		// Same WHERE construction as the two-argument get, but selects every column.
		String query = "SELECT * FROM " + getTarget() + " WHERE ";

		for (int i = 0; i < where.split(";").length; i++) {
			String key = where.split(";")[i].split(":")[0];
			String value = where.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += i == 0 ? quoteName(key) + "=" + intValue : " AND " + quoteName(key) + "=" + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteName(key) + "=" + quoteText(value) : " AND " + quoteName(key) + "=" + quoteText(value);
			}
		}

		return new RecordResult(ConnectionManager.resultStatement(query));
	}
	
	/**
	 * Update information!
	 * @param what key1:value1;key2:value2;key3:value3 ... (what to change)
	 * @param where key1:value1;key2:value2;key3:value3 ... (where conditions)
	 */
	public void update(String what, String where) {
		// SET pairs are joined with ", " and WHERE pairs with " AND "; update("coins:10",
		// "name:Bob") gives UPDATE `players` SET `coins`=10 WHERE `name`='Bob'.
		String query = "UPDATE " + getTarget() + " SET ";
		
		for(int i = 0; i < what.split(";").length; i++) {
			String key = what.split(";")[i].split(":")[0];
			String value = what.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += i == 0 ? quoteName(key) + "=" + intValue
						: ", " + quoteName(key) + "=" + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteName(key) + "=" + quoteText(value)
						: ", " + quoteName(key) + "=" + quoteText(value);
			}
		}
		
		query += " WHERE ";
		
		for(int i = 0; i < where.split(";").length; i++) {
			String key = where.split(";")[i].split(":")[0];
			String value = where.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += i == 0 ? quoteName(key) + "=" + intValue : " AND " + quoteName(key) + "=" + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteName(key) + "=" + quoteText(value) : " AND " + quoteName(key) + "=" + quoteText(value);
			}
		}
		
		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * Deletes information with where clause!
	 * @param where key1:value1;key2:value2;key3:value3 ...
	 */
	public void remove(String where) {
		// Every row matching all of the pairs is deleted, since the conditions are joined with
		// AND.
		String query = "DELETE FROM " + getTarget() + " WHERE ";

		for (int i = 0; i < where.split(";").length; i++) {
			String key = where.split(";")[i].split(":")[0];
			String value = where.split(";")[i].split(":")[1];
			try {
				int intValue = Integer.parseInt(value);
				query += i == 0 ? quoteName(key) + "=" + intValue : " AND " + quoteName(key) + "=" + intValue;
			} catch (Exception e) {
				query += i == 0 ? quoteName(key) + "=" + quoteText(value) : " AND " + quoteName(key) + "=" + quoteText(value);
			}
		}

		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * Get the whole information of the table!
	 * @return RecordResult
	 */
	public RecordResult get() {
		// Has no WHERE clause, so every row of the table is requested.
		String query = "SELECT * FROM " + getTarget();
		
		return new RecordResult(ConnectionManager.resultStatement(query));
	}
	
	/**
	 * Clears the table and resets the auto increment.
	 */
	public void clear() {
		// Sent through the same write path as inserts; TRUNCATE removes all rows in one statement.
		String query = "TRUNCATE " + getTarget();
		
		ConnectionManager.insertStatement(query);
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public TableBuilder builder() {
		return builder;
	}
	
	/**
	 * With no database set this gives `players`; with database "game" it gives `game`.`players`.
	 */
	public String getTarget() {
		return (database == null ? quoteName(tableName) : quoteName(database)
				+ "." + quoteName(tableName));
	}
	
	public String getDatabase() {
		return database;
	}
	
	/**
	 * Doubles embedded backticks so a name stays one identifier; my`col becomes `my``col`.
	 */
	private static String quoteName(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	
	/**
	 * Doubles backslashes and single quotes so the text stays inside one literal; O'Brien becomes
	 * 'O''Brien' and a\b becomes 'a\\b'.
	 */
	private static String quoteText(String text) {
		return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	// alter table methods

	/**
	 * Changes the column-name and/or type of the corresponding column.
	 * @param field - the old column name.
	 * @param newField - the new MySQLField object.
	 */
	public void changeColumn(String field, MySQLField newField) {
		// A length of 0 means no parentheses; renaming "nick" to a VARCHAR field "name" with
		// length 32 gives CHANGE COLUMN `nick` `name` VARCHAR(32). Only the name, type and length
		// are emitted here.
		String query = "ALTER TABLE " + getTarget() + " CHANGE COLUMN "
				+ quoteName(field) + " " + quoteName(newField.getFieldName()) + " " + newField.getType()
				+ (newField.getLength() == 0 ? ""
						: "(" + newField.getLength() + ")");

		ConnectionManager.insertStatement(query);
	}

	/**
	 * Sets a new default value of a column.
	 * @param field - the column
	 * @param newDefault - the new default, null = drop
	 */
	public void setColumnDefault(String field, Object newDefault) {
		// A null default produces DROP DEFAULT. Otherwise the value's toString() is parsed as an
		// int like row values are, so 5 gives SET DEFAULT 5 and "none" gives SET DEFAULT 'none'.
		String query = "ALTER TABLE " + getTarget()	+ " ALTER COLUMN " + quoteName(field);

		if (newDefault == null) {
			query += " DROP DEFAULT";
		} else {
			try {
				int defaultValue = Integer.parseInt(newDefault.toString());
				query += " SET DEFAULT " + defaultValue;
			} catch (Exception e) {
				query += " SET DEFAULT " + quoteText(newDefault.toString());
			}
		}

		ConnectionManager.insertStatement(query);
	}

	/**
	 * Changes just the type of a column.
	 * @param field
	 */
	public void changeColumnType(MySQLField field) {
		// Emits the type, the optional length and AUTO_INCREMENT only; nullability and the default
		// from the MySQLField are not included.
		String query = "ALTER TABLE " + getTarget() + " MODIFY COLUMN "
				+ quoteName(field.getFieldName()) + " "
				+ field.getType()
				+ (field.getLength() == 0 ? "" : "(" + field.getLength() + ")");
		
		if(field.isAutoIncrement()) {
			query += " AUTO_INCREMENT";
		}

		ConnectionManager.insertStatement(query);
	}

	/**
	 * Add a field with all attributes.
	 * @param field
	 */
	public void addField(MySQLField field) {
		// Clauses are appended in the fixed order type(length), NOT NULL, DEFAULT, AUTO_INCREMENT;
		// an INT field "id" that disallows null and is auto-increment gives ADD COLUMN `id` INT
		// NOT NULL AUTO_INCREMENT.
		String query = "ALTER TABLE " + getTarget() + " ADD COLUMN "
				+ quoteName(field.getFieldName()) + " "
				+ field.getType()
				+ (field.getLength() == 0 ? "" : "(" + field.getLength() + ")");
		
		if(!field.allowNull()) {
			query += " NOT NULL";
		}
		
		if (field.getDefaultValue() != null) {
			try {
				// The default is turned into SQL the same way as setColumnDefault does: a bare int
				// if its text parses, and a quoted literal otherwise.
				int defaultValue = Integer.parseInt(field.getDefaultValue()
						.toString());
				query += " DEFAULT " + defaultValue;
			} catch (Exception e) {
				query += " DEFAULT "
						+ quoteText(field.getDefaultValue().toString());
			}
		}
		
		if(field.isAutoIncrement()) {
			query += " AUTO_INCREMENT";
		}

		ConnectionManager.insertStatement(query);
	}

	/**
	 * Removes a column and all data from the table. BE CAREFUL!
	 * @param field
	 */
	public void removeColumn(String field) {
		// The column name is quoted the same way as elsewhere; the column's data is discarded
		// along with it.
		String query = "ALTER TABLE " + getTarget() + " DROP COLUMN "
				+ quoteName(field);

		ConnectionManager.insertStatement(query);
	}

	/**
	 * Removes the primary key
	 */
	public void dropPrimaryKey() {
		String query = "ALTER TABLE " + getTarget() + " DROP PRIMARY KEY";
		
		ConnectionManager.insertStatement(query);
	}

	/**
	 * Removes a index key.
	 * @param key
	 */
	public void dropKey(String key) {
		// Removes an index by its name; the primary key has its own statement in dropPrimaryKey.
		String query = "ALTER TABLE " + getTarget() + " DROP KEY " + quoteName(key);

		ConnectionManager.insertStatement(query);
	}

	/**
	 * Removes a foreign key.
	 * @param foreignKey
	 */
	public void dropForeignKey(String foreignKey) {
		String query = "ALTER TABLE " + getTarget() + " DROP FOREIGN KEY "	+ quoteName(foreignKey);

		ConnectionManager.insertStatement(query);
	}

	/**
	 * Creates a UNIQE or PRIMARY key
	 * @param key
	 */
	public void addKey(Key key) {
		String query = "ALTER TABLE " + getTarget() + " ADD ";
		
		String keys = "";
		// Joins the key's columns with ", " in array order, so {"uuid","server"} becomes `uuid`,
		// `server`.
		for (int i = 0; i < key.getColumns().length; i++) {
			keys += i == 0 ? quoteName(key.getColumns()[i]) : ", " + quoteName(key.getColumns()[i]);
		}
		
		switch (key.getKeyType()) {
		// A primary key is added without a name, while a unique key uses getKeyName as its index
		// name.
		case PRIMARY:
			query += "PRIMARY KEY (" + keys + ")";
			break;
		case UNIQUE:
			query += "UNIQUE KEY " + quoteName(key.getKeyName()) + " (" + keys + ")";
			break;
		default:
			break;
		}
		
		ConnectionManager.insertStatement(query);
	}

	/**
	 * Creates a foreign key. 
	 * @param key
	 */
	public void addForeignKey(ForeignKey key) {
		// Column lists on both sides keep array order, so the i-th target column pairs with the
		// i-th reference column; the referenced table is quoted bare, without a database prefix.
		String query = "ALTER TABLE " + getTarget() + " ADD ";
		
		String targetC = "";
		for (int ii = 0; ii < key.getTargetColumns().length; ii++) {
			targetC += ii == 0 ? quoteName(key.getTargetColumns()[ii]) : ", " + quoteName(key.getTargetColumns()[ii]);
		}
		
		String referenceC = "";
		for (int ii = 0; ii < key.getReferenceColumns().length; ii++) {
			referenceC += ii == 0 ? quoteName(key.getReferenceColumns()[ii]) : ", " + quoteName(key.getReferenceColumns()[ii]);
		}
		
		query += "CONSTRAINT " + quoteName(key.getKeyName()) + " FOREIGN KEY (" + targetC
				+ ") REFERENCES " + quoteName(key.getRefrenceTable()) + " ("
				+ referenceC + ")";
		// getAction's text is appended unquoted, as a keyword, after ON DELETE and ON UPDATE.
		query += " ON DELETE " + key.getOnDelete().getAction();
		query += " ON UPDATE " + key.getOnUpdate().getAction();
		
		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * Drops all foreign keys of the table
	 */
	public void dropAllForeignKeys() {
		// Uses the unquoted table name and, when no database was given, the configured default
		// database; each key found is dropped with its own statement.
		for(ForeignKey key : InformationSchema.getForeignKeys(getTableName(), (getDatabase()!=null ? getDatabase() : ConfigValues.MYSQL_DATABASE))) {
			dropForeignKey(key.getKeyName());
		}
	}
	
	/**
	 * drops all keys, that are not primary keys
	 */
	public void dropAllKeys() {
		for(Key key : InformationSchema.getKeys(getTableName(), (getDatabase()!=null ? getDatabase() : ConfigValues.MYSQL_DATABASE))) {
			// Primary keys are skipped because dropKey works by index name; the primary key is
			// removed through dropPrimaryKey instead.
			if(key.getKeyType() != KeyType.PRIMARY) {
				dropKey(key.getKeyName());
			}
		}
	}
}
