// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {

	private PotionData basePotionData = new PotionData(PotionType.UNCRAFTABLE, false, false);

	public PotionData getBasePotionData() {
		return basePotionData;
	}

	public void setBasePotionData(PotionData data) {
		this.basePotionData = data;
	}
}
