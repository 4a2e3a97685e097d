/*
 * Base for a named table patcher. A subclass registers its settings through addValue and
 * implements patch, which receives the table and returns a boolean. Callers adjust settings with
 * setValue and supply column renames through addAlter before calling patch.
 */
package de.pelrarix.spidermysql.customclasses.registry.patcher;

import de.pelrarix.spidermysql.customclasses.table.TableClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TablePatcher {
	
	private String name;
	private String description;
	private HashMap<String, String> alter;
	private List<PatcherValue> valueList;
	
	public TablePatcher(String name, String description) {
		this.name = name;
		this.description = description;
		this.alter = new HashMap<String, String>();
		this.valueList = new ArrayList<PatcherValue>();
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final String getDescription() {
		return this.description;
	}
	
	/**
	 * Maps an old database column name to its new in-memory name, and a second call for the same
	 * database name replaces the earlier target.
	 */
	public final void addAlter(String database, String ram) {
		this.alter.put(database, ram);
	}
	
	protected final HashMap<String, String> getAlter() {
		return this.alter;
	}
	
	protected final void addValue(PatcherValue value) {
		this.valueList.add(value);
	}
	
	public final List<PatcherValue> getValueList() {
		return this.valueList;
	}
	
	protected final PatcherValue getValue(String name) {
		for (PatcherValue pValue : valueList) {
			if (pValue.getName().equals(name)) {
				return pValue;
			}
		}
		return null;
	}
	
	/**
	 * Names not in the list are ignored without notice, and every entry with the name is updated,
	 * while getValue returns only the first.
	 */
	public final void setValue(String name, Object value) {
		for (PatcherValue pValue : valueList) {
			if (pValue.getName().equals(name)) {
				pValue.setValue(value);
			}
		}
	}
	
	public final boolean isAccepting(String name) {
		for (PatcherValue pValue : valueList) {
			if (pValue.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public abstract boolean patch(TableClass table);

}
