package de.pelrarix.spidermysql.customclasses.trigger;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A trigger on the main connection that runs its statements for each row.
 */
public class Trigger {
	
	private String name;
	private String table;
	private TriggerTime time;
	private TriggerEvent event;
	private List<String> statements = new ArrayList<String>();
	
	public Trigger(String name) {
		this.name = name;
	}
	
	public Trigger builder(String table, TriggerTime time, TriggerEvent event) {
		this.table = table;
		this.time = time;
		this.event = event;
		return this;
	}
	
	public Trigger addStatement(String statement) {
		statements.add(statement);
		return this;
	}
	
	/**
	 * Creates the trigger, replacing one of the same name.
	 */
	public void build() {
		ConnectionManager.insertStatement("DROP TRIGGER IF EXISTS `" + name + "`");
		ConnectionManager.insertStatement("CREATE TRIGGER `" + name + "` " + time.getSyntax() + " " + event.getSyntax() + " ON `" + table + "` FOR EACH ROW BEGIN " + String.join("; ", statements) + "; END");
	}
}
