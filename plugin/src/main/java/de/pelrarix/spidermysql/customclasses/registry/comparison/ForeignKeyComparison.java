/*
 * Finds, keyed by key name, the foreign keys that differ between the in-memory and database
 * definitions of one table, computed once in the constructor. In-memory keys absent from the
 * database get a null database side, and keys present on both sides are recorded when their delete
 * action, update action, reference columns or target columns differ. A second pass adds
 * database-only keys with a null in-memory side.
 */
package de.pelrarix.spidermysql.customclasses.registry.comparison;

import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.registry.TableInformation;

import java.util.Arrays;
import java.util.HashMap;

public class ForeignKeyComparison {

	private HashMap<String, SingleComparison<ForeignKey>> differences;

	public ForeignKeyComparison(TableInformation ram, TableInformation database) {
		this.differences = new HashMap<String, SingleComparison<ForeignKey>>();
		for (ForeignKey f : ram.getForeignKeyList()) {
			ForeignKey comp = database.getForeignKey(f.getKeyName());
			if (comp == null) {
				differences.put(f.getKeyName(), new SingleComparison<ForeignKey>(f, null));
			} else {
				// Arrays.equals compares the column names in order, so the same columns listed in
				// another order count as a difference.
				if (f.getOnDelete() != comp.getOnDelete() ||
						f.getOnUpdate() != comp.getOnUpdate() ||
						!Arrays.equals(f.getReferenceColumns(), comp.getReferenceColumns()) ||
						!Arrays.equals(f.getTargetColumns(), comp.getTargetColumns())) {
					differences.put(f.getKeyName(), new SingleComparison<ForeignKey>(f, comp));
				}
			}
		}

		for (ForeignKey f : database.getForeignKeyList()) {
			ForeignKey comp = ram.getForeignKey(f.getKeyName());
			if (comp == null) {
				differences.put(f.getKeyName(), new SingleComparison<ForeignKey>(null, f));
			}
		}
	}
	
	public boolean hasDifferences() {
		if (this.differences.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public HashMap<String, SingleComparison<ForeignKey>> getDifferences() {
		return this.differences;
	}

}
