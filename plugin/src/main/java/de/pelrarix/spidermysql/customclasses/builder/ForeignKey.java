/*
 * Holds the parts of one foreign key constraint, which TableBuilder.build and
 * TableClass.addForeignKey join into a CONSTRAINT ... FOREIGN KEY ... REFERENCES clause followed
 * by its ON DELETE and ON UPDATE actions.
 */
package de.pelrarix.spidermysql.customclasses.builder;

import de.pelrarix.spidermysql.customclasses.table.ForeignKeyAction;

/**
 * A foreign key constraint: the target columns of this table reference the reference columns of
 * the reference table, position by position.
 */
public class ForeignKey {
	
	private String keyName;
	private String refrenceTable;
	private ForeignKeyAction onUpdate;
	private ForeignKeyAction onDelete;
	/**
	 * Both column lists start empty rather than null, so the loops that join them run zero times
	 * until the setters are called.
	 */
	private String[] referenceColumns = new String[0];
	private String[] targetColumns = new String[0];
	
	public ForeignKey(String keyName, String refrenceTable, ForeignKeyAction onUpdate, ForeignKeyAction onDelete) {
		this.keyName = keyName;
		this.refrenceTable = refrenceTable;
		this.onUpdate = onUpdate;
		this.onDelete = onDelete;
	}
	
	public String getKeyName() {
		return keyName;
	}
	
	public String getRefrenceTable() {
		return refrenceTable;
	}
	
	/**
	 * The array is stored as given, not copied, so later changes to it show in this key.
	 */
	public void setReferenceColumns(String[] referenceColumns) {
		this.referenceColumns = referenceColumns;
	}
	
	public String[] getReferenceColumns() {
		return referenceColumns;
	}
	
	public void setTargetColumns(String[] targetColumns) {
		this.targetColumns = targetColumns;
	}
	
	public String[] getTargetColumns() {
		return targetColumns;
	}
	
	public ForeignKeyAction getOnUpdate() {
		return onUpdate;
	}
	
	public ForeignKeyAction getOnDelete() {
		return onDelete;
	}
}
