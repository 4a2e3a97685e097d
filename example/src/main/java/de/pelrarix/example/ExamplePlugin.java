/*
 * Defines and creates player_stats from the PlayerStats fields, upserts two rows, sets Jeb's coins
 * to 300, then prints each row read back.
 */
package de.pelrarix.example;

import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.table.RecordResult;
import de.pelrarix.spidermysql.customclasses.table.TableClass;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Example plugin: builds a table from PlayerStats, writes a few rows and prints what it reads.
 */
public class ExamplePlugin extends JavaPlugin {
	
	public void onEnable() {
		new TableBuilder("player_stats").addFieldsOfClass(PlayerStats.class).build();
		TableClass table = new TableClass("player_stats");
		table.insertUpdate(new PlayerStats(1, "Notch", 100));
		table.insertUpdate(new PlayerStats(2, "Jeb", 250));
		table.update("coins:300", "player_name:Jeb");
		RecordResult rows = table.get();
		for (int i = 0; i < rows.getSize(); i++) {
			// Each getString call returns one column as an array indexed by row, so index i picks
			// the same row from every column.
			System.out.println("[SpiderExample] " + rows.getString("id")[i] + " " + rows.getString("player_name")[i] + " " + rows.getString("coins")[i]);
		}
	}
}
