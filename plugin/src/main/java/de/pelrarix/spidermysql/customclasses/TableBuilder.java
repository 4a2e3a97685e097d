/*
 * Collects column, key and foreign-key definitions through chained add calls and turns them into
 * one CREATE TABLE IF NOT EXISTS statement, which build() hands to
 * ConnectionManager.insertStatement. Each constructor also creates a TableUpdater over this
 * builder, which reads the same lists, so one definition serves both first creation and later
 * updates. Every identifier is wrapped in backticks, and the target is qualified with the database
 * only when one was given.
 */
package de.pelrarix.spidermysql.customclasses;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder {

	private String tableName;
	private List<MySQLField> fields = new ArrayList<MySQLField>();
	private List<Key> keys = new ArrayList<Key>();
	private List<ForeignKey> fKeys = new ArrayList<ForeignKey>();
	private String database;
	private TableUpdater updater;
	
	public TableBuilder(String tableName) {
		this.tableName = tableName;
		this.updater = new TableUpdater(this);
	}
	
	public TableBuilder(String tableName, String database) {
		this.tableName = tableName;
		this.database = database;
		this.updater = new TableUpdater(this);
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public TableBuilder addField(MySQLField field) {
		fields.add(field);
		return this;
	}
	
	public TableBuilder addForeignKey(ForeignKey key) {
		fKeys.add(key);
		return this;
	}
	
	public TableBuilder addKey(Key key) {
		keys.add(key);
		return this;
	}
	
	public void build() {
		String query = "CREATE TABLE IF NOT EXISTS " + getTarget() + " (";
		for(int i = 0; i < fields.size(); i++) {
			MySQLField field = fields.get(i);
			if(i != 0) {
				query += ", ";
			}
			// A length of 0 means no length suffix, so a type with length 32 becomes e.g.
			// VARCHAR(32) while length 0 leaves the bare type.
			query += "`" + field.getFieldName() + "` " + field.getType() + (field.getLength() != 0 ? ("(" + field.getLength() + ")") : "");
			
			if(!field.allowNull()) {
				query += " NOT NULL";
			}
			// A default that parses as an int is written bare (5 gives DEFAULT 5); any other
			// value, such as abc, lands in the catch and is quoted as DEFAULT 'abc'.
			if(field.getDefaultValue() != null) {
				try {
					int defaultValue = Integer.parseInt(field.getDefaultValue().toString());
					query += " DEFAULT " + defaultValue;
				} catch(Exception e) {
					query += " DEFAULT '" + field.getDefaultValue().toString() + "'";
				}
			}
			if(field.isAutoIncrement()) {
				query += " AUTO_INCREMENT";
			}
		}
		
		if(!keys.isEmpty()) {
			for(Key key : keys) {
				// This local list of backticked columns shadows the keys field only inside the
				// loop, e.g. columns id and name give `id`, `name`.
				String keys = "";
				for(int i = 0; i < key.getColumns().length; i++) {
					keys += (i == 0 ? ("`" + key.getColumns()[i] + "`") : (", `" + key.getColumns()[i] + "`"));
				}
				switch(key.getKeyType()) {
				case PRIMARY:
					query += ", PRIMARY KEY (" + keys + ")";
					break;
				case UNIQUE:
					query += ", UNIQUE KEY `" + key.getKeyName() + "` (" + keys + ")";
					break;
				}
			}
		}

		//Foreign keys
		if(!fKeys.isEmpty()) {
			// Foreign keys need a leading separator only when a column or key precedes them; after
			// the first foreign key, each one adds its own separator.
			if(!fields.isEmpty() || !keys.isEmpty()) {
				query += ", ";
			}
			for(int i = 0; i < fKeys.size(); i++) {
				ForeignKey key = fKeys.get(i);
				if(i != 0) {
					query += ", ";
				}
				
				String targetC = "";
				for(int j = 0; j < key.getTargetColumns().length; j++) {
					targetC += (j == 0 ? ("`" + key.getTargetColumns()[j] + "`") : (", `" + key.getTargetColumns()[j] + "`"));
				}
				
				String referenceC = "";
				for(int j = 0; j < key.getReferenceColumns().length; j++) {
					referenceC += (j == 0 ? ("`" + key.getReferenceColumns()[j] + "`") : (", `" + key.getReferenceColumns()[j] + "`"));
				}
				
				// The ON DELETE and ON UPDATE clauses take their text from getAction() on the
				// key's two actions.
				query += "CONSTRAINT `" + key.getKeyName() + "` FOREIGN KEY (" + targetC + ") REFERENCES `" + key.getRefrenceTable() + "` (" + referenceC + ") ON DELETE " + key.getOnDelete().getAction() + " ON UPDATE " + key.getOnUpdate().getAction();
			}
		}
		
		query += ")";
		
		ConnectionManager.insertStatement(query);
	}
	
	
	public String getTarget() {
		// For table users in database shop this gives `shop`.`users`; without a database it gives
		// just `users`.
		return this.database == null ? ("`" + this.tableName + "`") : ("`" + this.database + "`.`" + this.tableName + "`");
	}
	
	public String getDatabase() {
		return database;
	}
	
	public TableUpdater updater() {
		return updater;
	}
	
	public List<MySQLField> getFields() {
		return fields;
	}
	
	public List<Key> getKeys() {
		return keys;
	}
	
	public List<ForeignKey> getForeignKeys() {
		return fKeys;
	}
}
