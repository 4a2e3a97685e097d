/*
 * Pairs the in-memory and database versions of one compared item, where a null side means the item
 * is absent there, as isInRam and isInDatabase report.
 */
package de.pelrarix.spidermysql.customclasses.registry.comparison;

public class SingleComparison<T> {
	
	private T ramValue;
	private T databaseValue;
	
	public SingleComparison(T ram, T database) {
		this.ramValue = ram;
		this.databaseValue = database;
	}
	
	public T getRamValue() {
		return ramValue;
	}
	
	public T getDatabaseValue() {
		return this.databaseValue;
	}
	
	public boolean isInRam() {
		if (this.ramValue != null) {
			return true;
		}
		return false;
	}
	
	public boolean isInDatabase() {
		if (this.databaseValue != null) {
			return true;
		}
		return false;
	}

}
