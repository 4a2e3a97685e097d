// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {

	private static Map<String, Enchantment> byName = new HashMap<>();

	public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", 5);
	public static final Enchantment DURABILITY = new Enchantment("DURABILITY", 3);
	public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT", 2);

	private String name;
	private int maxLevel;

	private Enchantment(String name, int maxLevel) {
		this.name = name;
		this.maxLevel = maxLevel;
		byName.put(name, this);
	}

	public static Enchantment getByName(String name) {
		return byName.get(name);
	}

	public String getName() {
		return name;
	}

	public int getMaxLevel() {
		return maxLevel;
	}
}
