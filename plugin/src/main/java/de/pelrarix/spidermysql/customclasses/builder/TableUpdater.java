package de.pelrarix.spidermysql.customclasses.builder;

import de.pelrarix.spidermysql.customclasses.InformationSchema;
import de.pelrarix.spidermysql.customclasses.table.TableClass;
import de.pelrarix.spidermysql.utils.ConfigValues;

import java.util.HashMap;
import java.util.List;

/**
 * The TableUpdater gives the possibility to update an existing table to the
 * structure described by its TableBuilder. Columns that are not part of the
 * TableBuilder anymore will be deleted.
 * 
 * With {@link #addAlterColumn(String, String)} an existing column can be
 * renamed instead of being deleted and created again.
 */

public class TableUpdater {

	private TableBuilder tableBuilder;
	/**
	 * Maps the new column name to its current name in the database.
	 */
	private HashMap<String, String> alterTable = new HashMap<String, String>();

	public TableUpdater(TableBuilder tableBuilder) {
		this.tableBuilder = tableBuilder;
	}
	
	/**
	 * 
	 * @param alter
	 *            Name the Column should get (the field name in the TableBuilder).
	 * @param reference
	 *            Current name of the Column in the Database.
	 * 
	 * 		 Renames the Column in the Database if it exists.
	 * @return TableUpdater
	 */
	public TableUpdater addAlterColumn(String alter, String reference) {
		alterTable.put(alter, reference);
		return this;
	}

	
	/**
	 * This will update the given table.
	 */
	public void update() {
		// A null database falls back to the configured one for the lookup, while TableClass gets
		// the database as stored.
		List<String> realFields = InformationSchema.getMySQLFieldNames(tableBuilder.getDatabase() != null ? tableBuilder.getDatabase() : ConfigValues.MYSQL_DATABASE, tableBuilder.getTableName());
		TableClass update = new TableClass(tableBuilder.getTableName(), tableBuilder.getDatabase());
		// delete all foreign keys
		update.dropAllForeignKeys();
		// delete all keys except primary key
		update.dropAllKeys();
		// remove auto increment from existing columns so the primary key can be dropped
		for(de.pelrarix.spidermysql.customclasses.table.MySQLField field : tableBuilder.getFields()){
			if(realFields.contains(field.getFieldName()) && field.isAutoIncrement()){
				try {
					// Works on a clone so the builder's field keeps AUTO_INCREMENT for the later
					// changeColumnType.
					update.changeColumnType(field.clone().setAutoIncrement(false));
				} catch (CloneNotSupportedException e) {
				}
			}
		}
		// delete the primary key
		update.dropPrimaryKey();
		// add all new fields, update all existing fields; AUTO_INCREMENT waits for the keys, which
		// wait for their columns
		for(de.pelrarix.spidermysql.customclasses.table.MySQLField field : tableBuilder.getFields()){
			try {
				field = field.clone().setAutoIncrement(false);
			} catch (CloneNotSupportedException e) {
			}
			// A column that already exists is changed in place even if a rename is registered;
			// renames apply only when the new name is absent and the old one is there.
			if(realFields.contains(field.getFieldName())){
				update.changeColumnType(field);
				update.setColumnDefault(field.getFieldName(), field.getDefaultValue());
			} else {
				if(alterTable.keySet().contains(field.getFieldName()) && realFields.contains(alterTable.get(field.getFieldName()))){
					update.changeColumn(alterTable.get(field.getFieldName()), field);
					update.setColumnDefault(field.getFieldName(), field.getDefaultValue());
				} else {
					update.addField(field);	
				}
			}
		}
		// add all keys, and the primary key of a field marked as one, then AUTO_INCREMENT again
		for(Key key : tableBuilder.getKeys()){
			update.addKey(key);
		}
		for(de.pelrarix.spidermysql.customclasses.table.MySQLField field : tableBuilder.getFields()){
			if(field.isPrimaryKey()){
				update.addKey(new Key("", KeyType.PRIMARY, new String[] {field.getFieldName()}));
			}
			if(field.isAutoIncrement()){
				update.changeColumnType(field);
			}
		}
		// Read again after renames and adds, so the old name of a renamed column is not in the
		// list and is not removed.
		realFields = InformationSchema.getMySQLFieldNames(tableBuilder.getDatabase() != null ? tableBuilder.getDatabase() : ConfigValues.MYSQL_DATABASE, tableBuilder.getTableName());
		for(String realField : realFields){
			boolean delete = true;
			fieldLoop : for(de.pelrarix.spidermysql.customclasses.table.MySQLField field : tableBuilder.getFields()){
				if(field.getFieldName().equals(realField)){
					delete = false;
					break fieldLoop;
				}
			}
			if(delete){
				update.removeColumn(realField);
			}
		}
		// add all foreign keys
		for(ForeignKey fKey : tableBuilder.getForeignKeys()){
			update.addForeignKey(fKey);
		}
		// Renames apply to one update only.
		alterTable.clear();
	}
	
	
}
