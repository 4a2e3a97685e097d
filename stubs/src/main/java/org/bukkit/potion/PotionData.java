// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.potion;

public final class PotionData {

	private final PotionType type;
	private final boolean extended;
	private final boolean upgraded;

	public PotionData(PotionType type, boolean extended, boolean upgraded) {
		this.type = type;
		this.extended = extended;
		this.upgraded = upgraded;
	}

	public PotionType getType() {
		return type;
	}

	public boolean isExtended() {
		return extended;
	}

	public boolean isUpgraded() {
		return upgraded;
	}
}
