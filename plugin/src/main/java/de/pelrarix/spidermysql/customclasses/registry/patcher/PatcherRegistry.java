/*
 * Keeps a static list of table patchers, shared by the whole program, that can be looked up by
 * name.
 */
package de.pelrarix.spidermysql.customclasses.registry.patcher;

import de.pelrarix.spidermysql.utils.ConfigValues;

import java.util.ArrayList;
import java.util.List;

public class PatcherRegistry {
	
	private static List<TablePatcher> patcherList = new ArrayList<TablePatcher>();
	
	public static void registerPatcher(TablePatcher patcher) {
		// When the table registry is disabled, the patcher is not added and only a message goes to
		// standard error.
		if (!ConfigValues.ENABLE_TABLE_REGISTRY) {
			System.err.println("[SpiderMySQL] Cannot register table patcher when the table registry is not enabled");
			return;
		}
		patcherList.add(patcher);
	}
	
	public static List<TablePatcher> getPatcherList() {
		return patcherList;
	}
	
	/**
	 * The first exact name match wins, and null is returned when none matches.
	 */
	public static TablePatcher getPatcher(String name) {
		for (TablePatcher patcher : patcherList) {
			if (patcher.getName().equals(name)) {
				return patcher;
			}
		}
		return null;
	}

}
