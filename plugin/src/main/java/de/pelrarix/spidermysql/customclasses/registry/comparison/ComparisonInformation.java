/*
 * Builds a three-part comparison of one table between its in-memory definition and the one read
 * from the database, both fetched from TableRegistry by table and database name. The field, key
 * and foreign key comparisons are all computed once in the constructor and only read afterwards,
 * and hasDifferences is true when any of the three recorded an entry.
 */
package de.pelrarix.spidermysql.customclasses.registry.comparison;

import de.pelrarix.spidermysql.customclasses.registry.TableInformation;
import de.pelrarix.spidermysql.customclasses.registry.TableRegistry;

public class ComparisonInformation {
	
	private FieldComparison fieldComparison;
	private KeyComparison keyComparison;
	private ForeignKeyComparison foreignKeyComparison;
	
	public ComparisonInformation(String tableName, String database) {
		TableInformation ram = TableRegistry.getRamTable(tableName, database);
		TableInformation data = TableRegistry.getDatabaseTable(tableName, database);
		this.fieldComparison = new FieldComparison(ram, data);
		this.keyComparison = new KeyComparison(ram, data);
		this.foreignKeyComparison = new ForeignKeyComparison(ram, data);
	}
	
	public FieldComparison getFieldComparison() {
		return fieldComparison;
	}
	
	public KeyComparison getKeyComparison() {
		return keyComparison;
	}
	
	public ForeignKeyComparison getForeignKeyComparison() {
		return foreignKeyComparison;
	}

	public boolean hasDifferences() {
		if (this.fieldComparison.hasDifferences() ||
				this.keyComparison.hasDifferences() ||
				this.foreignKeyComparison.hasDifferences()) {
			return true;
		}
		
		return false;
	}

}
