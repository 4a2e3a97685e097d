// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.craftbukkit.v1_10_R1;

import org.bukkit.World;

public class CraftWorld implements World {

	private String name;

	public CraftWorld(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
