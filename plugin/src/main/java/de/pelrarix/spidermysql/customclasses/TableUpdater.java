/*
 * Brings an existing table in line with its TableBuilder definition through a fixed sequence of
 * TableClass calls. It drops foreign keys and keys, strips AUTO_INCREMENT and the primary key,
 * then changes, renames or adds columns. After that it re-adds keys and AUTO_INCREMENT, removes
 * columns the builder no longer lists, and restores foreign keys. Renames are queued with
 * addAlterColumn before update() and cleared at its end, so each queue applies to one update.
 */
package de.pelrarix.spidermysql.customclasses;

import de.pelrarix.spidermysql.plugin.ConfigValues;

import java.util.HashMap;
import java.util.List;

public class TableUpdater {

	private TableBuilder tableBuilder;
	private HashMap<String, String> alterTable;
	
	public TableUpdater(TableBuilder tableBuilder) {
		alterTable = new HashMap<String, String>();
		this.tableBuilder = tableBuilder;
	}
	
	/**
	 * Keyed by the builder's column name; update() passes the mapped value to changeColumn only
	 * when that column is not yet in the table.
	 */
	public TableUpdater addAlterColumn(String alter, String reference) {
		alterTable.put(alter, reference);
		return this;
	}
	
	public void update() {
		// Without a builder database, the configured MYSQL_DATABASE is looked up instead.
		List<String> realFields = InformationSchema.getMySQLFieldNames(tableBuilder.getDatabase() != null ? tableBuilder.getDatabase() : ConfigValues.MYSQL_DATABASE, tableBuilder.getTableName());
		final TableClass update = new TableClass(tableBuilder.getTableName(), tableBuilder.getDatabase());
		
		update.dropAllForeignKeys();
		
		update.dropAllKeys();
		
		for(MySQLField field : tableBuilder.getFields()) {
			// MySQL requires an AUTO_INCREMENT column to be keyed, so existing ones are cloned
			// without it first; otherwise dropping the primary key would fail.
			if(realFields.contains(field.getFieldName()) && field.isAutoIncrement()) {
				try {
					update.changeColumnType(((MySQLField)field.clone()).setAutoIncrement(false));
				} catch (CloneNotSupportedException e) {
				}
			}
		}
		
		update.dropPrimaryKey();
		
		// Columns come first, without AUTO_INCREMENT, since a key needs its columns and
		// AUTO_INCREMENT needs its key.
		for(MySQLField field : tableBuilder.getFields()) {
			try {
				// Working on a clone keeps AUTO_INCREMENT on the builder's field for the later
				// pass.
				field = ((MySQLField)field.clone()).setAutoIncrement(false);
			} catch (CloneNotSupportedException e) {
			}
			if(realFields.contains(field.getFieldName())) {
				update.changeColumnType(field);
				update.setColumnDefault(field.getFieldName(), field.getDefaultValue());
			} else {
				if(alterTable.keySet().contains(field.getFieldName())) {
					update.changeColumn(alterTable.get(field.getFieldName()), field);
					update.setColumnDefault(field.getFieldName(), field.getDefaultValue());
				} else {
					update.addField(field);
				}
			}
		}
		
		for(Key key : tableBuilder.getKeys()) {
			update.addKey(key);
		}
		for(MySQLField field : tableBuilder.getFields()) {
			if(field.isAutoIncrement()) {
				update.changeColumnType(field);
			}
		}
		
		//Remove unused fields
		realFields = InformationSchema.getMySQLFieldNames(tableBuilder.getDatabase() != null ? tableBuilder.getDatabase() : ConfigValues.MYSQL_DATABASE, tableBuilder.getTableName());
		for(String realField : realFields) {
			boolean delete = true;
			for(MySQLField field : tableBuilder.getFields()) {
				if(field.getFieldName().equals(realField)) {
					delete = false;
				}
			}
			if(delete) {
				update.removeColumn(realField);
			}
		}
		
		//Recreate foreign keys
		for(ForeignKey fKey : tableBuilder.getForeignKeys()) {
			update.addForeignKey(fKey);
		}
		
		// Clearing keeps renames from being replayed by a later update().
		alterTable.clear();
	}
	
}
