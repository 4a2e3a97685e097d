// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {

	private static Map<String, Enchantment> byName = new HashMap<>();

	public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL");
	public static final Enchantment DURABILITY = new Enchantment("DURABILITY");
	public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT");

	private String name;

	private Enchantment(String name) {
		this.name = name;
		byName.put(name, this);
	}

	/**
	 * Only three constants exist here, so other Bukkit names give null.
	 */
	public static Enchantment getByName(String name) {
		return byName.get(name);
	}

	public String getName() {
		return name;
	}
}
