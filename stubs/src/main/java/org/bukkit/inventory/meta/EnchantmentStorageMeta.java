// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/**
 * An enchanted book's meta: the enchantments it stores, apart from those applied to it.
 */
public class EnchantmentStorageMeta extends ItemMeta {

	private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

	public boolean hasStoredEnchants() {
		return !stored.isEmpty();
	}

	public Map<Enchantment, Integer> getStoredEnchants() {
		return Collections.unmodifiableMap(stored);
	}

	public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		return stored.put(enchantment, level) == null;
	}
}
