/*
 * Holds one player's id, name and coins as annotated fields that the example's table definition is
 * built from.
 */
package de.pelrarix.example;

import de.pelrarix.spidermysql.customclasses.builder.MySQLClass;
import de.pelrarix.spidermysql.customclasses.builder.Primary;
import de.pelrarix.spidermysql.customclasses.builder.Unique;

/**
 * One row of the example's table: camelCase fields become snake_case columns.
 */
@MySQLClass(adjustFields = true)
public class PlayerStats {
	
	/**
	 * id becomes the primary key; playerName gets a unique key named player_name_key.
	 */
	@Primary
	private int id;
	@Unique(name = "player_name_key")
	private String playerName;
	private int coins;
	
	public PlayerStats(int id, String playerName, int coins) {
		this.id = id;
		this.playerName = playerName;
		this.coins = coins;
	}
}
