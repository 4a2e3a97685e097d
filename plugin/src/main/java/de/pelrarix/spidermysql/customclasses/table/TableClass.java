/*
 * Runs SQL against one table through ConnectionManager: inserts, selects, updates and deletes
 * built from "name:value;name:value" strings or from objects, plus the ALTER TABLE steps that
 * TableUpdater issues in its fixed order. Selects come back as a RecordResult. Names pass through
 * escapeName and quoted values through escapeValue, while a value for which
 * MySQLTableSyntax.plainInt returns is written as a bare number. The drop-all helpers read the
 * current keys from InformationSchema and drop them one statement at a time.
 */
package de.pelrarix.spidermysql.customclasses.table;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.InformationSchema;
import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.builder.KeyType;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.registry.comparison.ComparisonInformation;
import de.pelrarix.spidermysql.customclasses.syntax.MySQLTableSyntax;
import de.pelrarix.spidermysql.utils.ConfigValues;

public class TableClass {
	
	private String tableName;
	/**
	 * Null leaves getTarget unqualified, while the InformationSchema lookups below fall back to
	 * ConfigValues.MYSQL_DATABASE.
	 */
	private String database;
	private TableBuilder builder;
	
	/**
	 * The builder gets the configured database here, although getTarget leaves the name
	 * unqualified.
	 */
	public TableClass(String tableName) {
		this.tableName = tableName;
		this.builder = new TableBuilder(getTableName());
	}
	
	public TableClass(String tableName, String database) {
		this.tableName = tableName;
		this.database = database;
		this.builder = new TableBuilder(getTableName(), getDatabase());
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void insert(String values) {
		String query = "INSERT INTO " + getTarget() + " (";
		// Each ';'-separated entry must contain ':' or reading its value throws
		// ArrayIndexOutOfBoundsException, which the try below does not catch; for "name:Bob;age:5"
		// the column list is (`name`,`age`).
		for(int i = 0; i < values.split(";").length; i++) {
			query += (i == 0) ? "`" + escapeName(values.split(";")[i].split(":")[0]) + "`" : ",`" + escapeName(values.split(";")[i].split(":")[0]) + "`";
		}
		query += ") VALUES (";
		for(int i = 0; i < values.split(";").length; i++) {
			// The limit of 2 keeps later colons in the value, so "time:12:30" gives 12:30, while
			// the name above stops at the first colon.
			String value = values.split(";")[i].split(":", 2)[1];
			try {
				// Any exception from plainInt, not only a number format one, sends the value to
				// the quoted branch.
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ? intValue : "," + intValue;
			}catch(Exception e) {
				query += (i == 0) ? "'" + escapeValue(value) + "'" : ",'" + escapeValue(value) + "'";
			}
		}
		query += ")";
		ConnectionManager.insertStatement(query);
	}
	
	public void insertUpdate(String values) {
		String query = "INSERT INTO " + getTarget() + " (";
		for(int i = 0; i < values.split(";").length; i++) {
			query += (i == 0) ? "`" + escapeName(values.split(";")[i].split(":")[0]) + "`" : ",`" + escapeName(values.split(";")[i].split(":")[0]) + "`";
		}
		query += ") VALUES (";
		for(int i = 0; i < values.split(";").length; i++) {
			String value = values.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ? intValue : "," + intValue;
			}catch(Exception e) {
				query += (i == 0) ? "'" + escapeValue(value) + "'" : ",'" + escapeValue(value) + "'";
			}
		}
		// When the row hits a duplicate primary or unique key, every given column, key columns
		// included, is set again to its new value.
		query += ") ON DUPLICATE KEY UPDATE ";
		for(int i = 0; i < values.split(";").length; i++) {
			String key = escapeName(values.split(";")[i].split(":")[0]);
			String value = values.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ?  "`" + key + "`" + "=" + intValue : ", `" + key + "`" + "=" + intValue;
			}catch(Exception e) {
				query += (i == 0) ?  "`" + key + "`" + "='" + escapeValue(value) + "'" : ", `" + key + "`" + "='" + escapeValue(value) + "'";
			}
		}
		ConnectionManager.insertStatement(query);
	}
	
	public void insertIgnore(String values) {
		// IGNORE makes MySQL skip a row that would break a unique key, with a warning instead of a
		// failed statement.
		String query = "INSERT IGNORE INTO " + getTarget() + " (";
		for(int i = 0; i < values.split(";").length; i++) {
			query += (i == 0) ? "`" + escapeName(values.split(";")[i].split(":")[0]) + "`" : ",`" + escapeName(values.split(";")[i].split(":")[0]) + "`";
		}
		query += ") VALUES (";
		for(int i = 0; i < values.split(";").length; i++) {
			String value = values.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ? intValue : "," + intValue;
			}catch(Exception e) {
				query += (i == 0) ? "'" + escapeValue(value) + "'" : ",'" + escapeValue(value) + "'";
			}
		}
		query += ")";
		ConnectionManager.insertStatement(query);
	}
	
	public void insert(Object object, String add) {
		ConnectionManager.insertStatement(new MySQLTableSyntax(this).insert(object, add));
	}
	
	public void insert(Object object) {
		insert(object, "");
	}
	
	public void insertUpdate(Object object, String add) {
		ConnectionManager.insertStatement(new MySQLTableSyntax(this).insertUpdate(object, add));
	}
	
	public void insertUpdate(Object object) {
		insertUpdate(object, "");
	}
	
	public void insertIgnore(Object object, String add) {
		ConnectionManager.insertStatement(new MySQLTableSyntax(this).insertIgnore(object, add));
	}
	
	public void insertIgnore(Object object) {
		insertIgnore(object, "");
	}
	
	/**
	 * what is split on ',' and where on ';', and where entries are joined with AND; "name,age"
	 * with "id:3" selects `name`,`age` WHERE `id`=3 when plainInt accepts 3. An empty where still
	 * needs a colon, so it throws.
	 */
	public RecordResult get(String what, String where) {
		String query = "SELECT ";
		for(int i = 0; i < what.split(",").length; i++) {
			query += (i == 0) ? "`" + escapeName(what.split(",")[i]) + "`" : ",`" + escapeName(what.split(",")[i]) + "`";
		}
		query += " FROM " + getTarget() + " WHERE ";
		for(int i = 0; i < where.split(";").length; i++) {
			String key = escapeName(where.split(";")[i].split(":")[0]);
			String value = where.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ? "`" + key + "`" + "=" + intValue : " AND `" + key + "`" + "=" + intValue;
			}catch(Exception e) {
				query += (i == 0) ? "`" + key + "`" + "='" + escapeValue(value) + "'" : " AND `" + key + "`" + "='" + escapeValue(value) + "'";
			}
		}
		// RecordResult reads every row at once and reports zero rows when it gets no result set.
		return new RecordResult(ConnectionManager.resultStatement(query));
	}
	
	public RecordResult get(String where) {
		String query = "SELECT * FROM " + getTarget() + " WHERE ";
		for(int i = 0; i < where.split(";").length; i++) {
			String key = escapeName(where.split(";")[i].split(":")[0]);
			String value = where.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ? "`" + key + "`" + "=" + intValue : " AND `" + key + "`" + "=" + intValue;
			}catch(Exception e) {
				query += (i == 0) ? "`" + key + "`" + "='" + escapeValue(value) + "'" : " AND `" + key + "`" + "='" + escapeValue(value) + "'";
			}
		}
		return new RecordResult(ConnectionManager.resultStatement(query));
	}
	
	/**
	 * SET pairs are joined with commas and WHERE pairs with AND, both in the same name:value form.
	 */
	public void update(String what, String where) {
		String query = "UPDATE " + getTarget() + " SET ";
		for(int i = 0; i < what.split(";").length; i++) {
			String key = escapeName(what.split(";")[i].split(":")[0]);
			String value = what.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ?  "`" + key + "`" + "=" + intValue : ", `" + key + "`" + "=" + intValue;
			}catch(Exception e) {
				query += (i == 0) ?  "`" + key + "`" + "='" + escapeValue(value) + "'" : ", `" + key + "`" + "='" + escapeValue(value) + "'";
			}
		}
		query += " WHERE ";
		for(int i = 0; i < where.split(";").length; i++) {
			String key = escapeName(where.split(";")[i].split(":")[0]);
			String value = where.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ? "`" + key + "`" + "=" + intValue : " AND `" + key + "`" + "=" + intValue;
			}catch(Exception e) {
				query += (i == 0) ? "`" + key + "`" + "='" + escapeValue(value) + "'" : " AND `" + key + "`" + "='" + escapeValue(value) + "'";
			}
		}
		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * A row is deleted only if every WHERE pair matches; clear empties the whole table instead.
	 */
	public void remove(String where) {
		String query = "DELETE FROM " + getTarget() + " WHERE ";
		for(int i = 0; i < where.split(";").length; i++) {
			String key = escapeName(where.split(";")[i].split(":")[0]);
			String value = where.split(";")[i].split(":", 2)[1];
			try {
				int intValue = MySQLTableSyntax.plainInt(value);
				query += (i == 0) ? "`" + key + "`" + "=" + intValue : " AND `" + key + "`" + "=" + intValue;
			}catch(Exception e) {
				query += (i == 0) ? "`" + key + "`" + "='" + escapeValue(value) + "'" : " AND `" + key + "`" + "='" + escapeValue(value) + "'";
			}
		}
		ConnectionManager.insertStatement(query);
	}
	
	public RecordResult get() {
		// There is no WHERE clause, so all rows are read into memory.
		return new RecordResult(ConnectionManager.resultStatement("SELECT * FROM " + getTarget()));
	}
	
	public void clear() {
		// TRUNCATE fires no DELETE triggers, so the backup triggers from TableBuilder.build do not
		// see these rows go, and it resets the AUTO_INCREMENT counter.
		ConnectionManager.insertStatement("TRUNCATE " + getTarget());
	}
	
	public void drop() {
		ConnectionManager.insertStatement(new MySQLTableSyntax(this).drop());
	}
	
	public ComparisonInformation compare() {
		return new ComparisonInformation(getTableName(), getDatabase());
	}
	
	public TableBuilder builder() {
		// The same builder is returned on every call, so fields added through it accumulate.
		return builder;
	}

	public String getTarget() {
		// With a database this gives `db`.`users`, without one just `users`.
		return (database == null) ? "`" + escapeName(tableName) + "`" : "`" + escapeName(database) + "`.`" + escapeName(tableName) + "`";
	}
	
	public String getDatabase() {
		return database;
	}
	
	public void changeColumn(String field, MySQLField newField) {
		// CHANGE COLUMN renames and redefines the column from type, length and NOT NULL only, so
		// MySQL drops any default or AUTO_INCREMENT not restated; TableUpdater calls
		// setColumnDefault right after it.
		String query = "ALTER TABLE " + getTarget() + " CHANGE COLUMN `" + escapeName(field) + "` `" 
				+ escapeName(newField.getFieldName()) + "` " + newField.getType() + (newField.getLength() != 0 ? "(" + newField.getLength() + ")" : "");
		if(!newField.allowNull()) {
			query += " NOT NULL";
		}
		ConnectionManager.insertStatement(query);
	}
	
	/**
	 * A null default gives DROP DEFAULT; 5 gives SET DEFAULT 5 and abc gives SET DEFAULT 'abc'.
	 */
	public void setColumnDefault(String field, Object newDefault) {
		String query = "ALTER TABLE " + getTarget() + " ALTER COLUMN `" + escapeName(field) + "`";
		if(newDefault == null) {
			query += " DROP DEFAULT";
		}else {
			try {
				int defaultValue = Integer.parseInt(newDefault.toString());
				query += " SET DEFAULT " + defaultValue;
			}catch(Exception e) {
				query += " SET DEFAULT '" + escapeValue(newDefault.toString()) + "'";
			}
		}
		ConnectionManager.insertStatement(query);
	}
	
	public void changeColumnType(MySQLField field) {
		// MODIFY restates the whole definition, so a field with isAutoIncrement false removes
		// AUTO_INCREMENT and no DEFAULT is written; MySQL accepts AUTO_INCREMENT only on an
		// indexed column.
		String query = "ALTER TABLE " + getTarget() + " MODIFY COLUMN `" + escapeName(field.getFieldName()) + "` " 
				+ field.getType() + (field.getLength() != 0 ? "("+field.getLength() + ")" : "");
		if(!field.allowNull()) {
			query += " NOT NULL";
		}
		if(field.isAutoIncrement()) {
			query += " AUTO_INCREMENT";
		}
		ConnectionManager.insertStatement(query);
	}
	
	public void addField(MySQLField field) {
		// Unlike the CREATE TABLE columns in TableBuilder.build, PRIMARY KEY is never written
		// here, so a primary key needs a separate addKey.
		String query = "ALTER TABLE " + getTarget() + " ADD COLUMN `" + escapeName(field.getFieldName()) + "` " 
				+ field.getType() + (field.getLength() != 0 ? "("+field.getLength() + ")" : "");
		
		if(!field.allowNull()) {
			query += " NOT NULL";
		}
		
		if(field.getDefaultValue() != null) {
			try {
				int defaultValue = Integer.parseInt(field.getDefaultValue().toString());
				query += " DEFAULT " + defaultValue;
			}catch(Exception e) {
				query += " DEFAULT '" + escapeValue(field.getDefaultValue().toString()) + "'";
			}			
		}
		if(field.isAutoIncrement()) {
			query += " AUTO_INCREMENT";
		}
		ConnectionManager.insertStatement(query);
	}
	
	public void removeColumn(String field) {
		ConnectionManager.insertStatement("ALTER TABLE " + getTarget() + " DROP COLUMN `" + escapeName(field) + "`");
	}
	
	public void dropPrimaryKey() {
		// MySQL rejects this when the table has no primary key.
		ConnectionManager.insertStatement("ALTER TABLE " + getTarget() + " DROP PRIMARY KEY");
	}
	
	public void dropKey(String key) {
		ConnectionManager.insertStatement("ALTER TABLE " + getTarget() + " DROP KEY `" + escapeName(key) + "`");
	}
	
	public void dropForeignKey(String foreignKey) {
		ConnectionManager.insertStatement("ALTER TABLE " + getTarget() + " DROP FOREIGN KEY `" + escapeName(foreignKey) + "`");
	}
	
	public void addKey(Key key) {
		// A PRIMARY key's name is not written and a UNIQUE key's is; its columns are joined as
		// `a`, `b`.
		String query = "ALTER TABLE " + getTarget() + " ADD ";
		String keys = "";
		for(int i = 0; i < key.getColumns().length; i++) {
			keys += (i == 0) ? "`" + escapeName(key.getColumns()[i]) + "`" : ", `" + escapeName(key.getColumns()[i]) + "`";
		}
		
		switch (key.getKeyType()) {
		case PRIMARY:
			query += "PRIMARY KEY (" + keys + ")";
			break;
		case UNIQUE:
			query += "UNIQUE KEY `" + escapeName(key.getKeyName()) + "` (" + keys + ")";
			break;
		default:
			break;
		}
		
		ConnectionManager.insertStatement(query);
	}
	
	public void addForeignKey(ForeignKey key) {
		// Target columns {"user_id"} referencing {"id"} of users with CASCADE and RESTRICT give
		// CONSTRAINT `fk_user` FOREIGN KEY (`user_id`) REFERENCES `users` (`id`) ON DELETE CASCADE
		// ON UPDATE RESTRICT. Both actions must be non-null, as getAction is called on them.
		String query = "ALTER TABLE " + getTarget() + " ADD ";
		String targetC = "";
		for(int j = 0; j < key.getTargetColumns().length; j++) {
			targetC += (j == 0) ? "`" + escapeName(key.getTargetColumns()[j]) + "`" : ", `" + escapeName(key.getTargetColumns()[j]) + "`" ;
		}
		String referenceC = "";
		for(int j = 0; j < key.getReferenceColumns().length; j++) {
			referenceC += (j == 0) ? "`" + escapeName(key.getReferenceColumns()[j]) + "`" : ", `" + escapeName(key.getReferenceColumns()[j]) + "`" ;
		}
		query += "CONSTRAINT `" + escapeName(key.getKeyName()) + "` " + "FOREIGN KEY ("+targetC+") " + "REFERENCES `" 
				+ escapeName(key.getRefrenceTable()) + "` (" + referenceC + ") " + "ON DELETE " + key.getOnDelete().getAction() + " ON UPDATE " + key.getOnUpdate().getAction();
		ConnectionManager.insertStatement(query);
	}
	
	private static String escapeValue(String value) {
		// For use inside single quotes: it's becomes it''s and C:\x becomes C:\\x.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	private static String escapeName(String name) {
		// Doubling backticks keeps the name inside one pair of backticks, for example a`b becomes
		// a``b.
		return name.replace("`", "``");
	}
	
	public void dropAllForeignKeys() {
		// A null database falls back to the configured one for this lookup, though getTarget stays
		// unqualified.
		for(ForeignKey key : InformationSchema.getForeignKeys(getTableName(), (getDatabase() != null) ? getDatabase() : ConfigValues.MYSQL_DATABASE)) {
			dropForeignKey(key.getKeyName());
		}
	}
	
	public void dropAllKeys() {
		// The primary key is kept here; dropPrimaryKey removes it separately.
		for(Key key : InformationSchema.getKeys(getTableName(), (getDatabase() != null) ? getDatabase() : ConfigValues.MYSQL_DATABASE)) {
			if(key.getKeyType() != KeyType.PRIMARY)
				dropKey(key.getKeyName());
		}
	}
	
}
