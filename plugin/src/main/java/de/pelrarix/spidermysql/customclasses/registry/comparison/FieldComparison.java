/*
 * Collects, keyed by column name, the columns whose in-memory and database definitions disagree,
 * all in the constructor. A first pass over the in-memory columns records those missing from the
 * database with a null database side, and those whose type, length, auto increment or default
 * value differ. A second pass records database-only columns with a null in-memory side.
 */
package de.pelrarix.spidermysql.customclasses.registry.comparison;

import de.pelrarix.spidermysql.customclasses.registry.TableInformation;
import de.pelrarix.spidermysql.customclasses.table.MySQLField;

import java.util.HashMap;

public class FieldComparison {
	
	private HashMap<String, SingleComparison<MySQLField>> differences;
	
	public FieldComparison(TableInformation ram, TableInformation database) {
		this.differences = new HashMap<String, SingleComparison<MySQLField>>();
		for (MySQLField f : ram.getFieldList()) {
			MySQLField comp = database.getMySQLField(f.getFieldName());
			if (comp == null) {
				differences.put(f.getFieldName(), new SingleComparison<MySQLField>(f, null));
			} else {
				// String.valueOf turns a null default into text, so a null default on either side
				// is compared without throwing.
				if (!f.getType().equals(comp.getType()) ||
						f.getLength() != comp.getLength() ||
						f.isAutoIncrement() != comp.isAutoIncrement() ||
						!String.valueOf(f.getDefaultValue()).equals(String.valueOf(comp.getDefaultValue()))) {
					differences.put(f.getFieldName(), new SingleComparison<MySQLField>(f, comp));
				}
			}
		}
		for (MySQLField f : database.getFieldList()) {
			MySQLField comp = ram.getMySQLField(f.getFieldName());
			if (comp == null) {
				differences.put(f.getFieldName(), new SingleComparison<MySQLField>(null, f));
			}
		}
	}
	
	public boolean hasDifferences() {
		if (this.differences.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public HashMap<String, SingleComparison<MySQLField>> getDifferences() {
		return this.differences;
	}

}
