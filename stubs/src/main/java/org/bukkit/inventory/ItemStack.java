// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack {

	private Material type;
	private int amount = 1;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this.type = type;
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	/**
	 * The stack's meta, or new meta of the kind its material takes.
	 */
	public ItemMeta getItemMeta() {
		if (meta != null) {
			return meta;
		}
		return type == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : type == Material.POTION ? new PotionMeta() : new ItemMeta();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta;
		return true;
	}
}
