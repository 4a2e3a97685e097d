package de.pelrarix.spidermysql.customclasses.table;

/**
 * What a foreign key does on update or delete of the referenced row.
 */
public enum ForeignKeyAction {
	
	RESTRICT("RESTRICT"),
	CASCADE("CASCADE"),
	SET_NULL("SET NULL"),
	NO_ACTION("NO ACTION"),
	SET_DEFAULT("SET DEFAULT");
	
	private String action;
	
	private ForeignKeyAction(String action) {
		this.action = action;
	}
	
	public String getAction() {
		return this.action;
	}
	
}
