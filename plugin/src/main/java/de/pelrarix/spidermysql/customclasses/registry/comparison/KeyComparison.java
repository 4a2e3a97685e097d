/*
 * Records, keyed by key name, each key defined only in memory, only in the database, or in both
 * but with a different key type or column list. Both passes run in the constructor, and
 * getDifferences returns the map held by the object.
 */
package de.pelrarix.spidermysql.customclasses.registry.comparison;

import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.registry.TableInformation;

import java.util.Arrays;
import java.util.HashMap;

public class KeyComparison {
	
	private HashMap<String, SingleComparison<Key>> differences;
	
	public KeyComparison(TableInformation ram, TableInformation database) {
		this.differences = new HashMap<String, SingleComparison<Key>>();
		for (Key k : ram.getKeyList()) {
			Key comp = database.getKey(k.getKeyName());
			if (comp == null) {
				differences.put(k.getKeyName(), new SingleComparison<Key>(k, null));
			} else {
				// Column arrays must match element by element and in order, so a change of order
				// alone marks the key as different.
				if (k.getKeyType() != comp.getKeyType() ||
						!Arrays.equals(k.getColumns(), comp.getColumns())) {
					differences.put(k.getKeyName(), new SingleComparison<Key>(k, comp));
				}
			}
		}
		for (Key k : database.getKeyList()) {
			Key comp = ram.getKey(k.getKeyName());
			if (comp == null) {
				differences.put(k.getKeyName(), new SingleComparison<Key>(null, k));
			}
		}
	}
	
	public boolean hasDifferences() {
		if (this.differences.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public HashMap<String, SingleComparison<Key>> getDifferences() {
		return this.differences;
	}

}
