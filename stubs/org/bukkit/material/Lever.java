// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.material;

import org.bukkit.block.BlockFace;

public class Lever extends MaterialData {
	public Lever(byte data) {
		super(data);
	}

	public BlockFace getAttachedFace() {
		switch (data & 7) {
		case 1:
			return BlockFace.WEST;
		case 2:
			return BlockFace.EAST;
		case 3:
			return BlockFace.NORTH;
		case 4:
			return BlockFace.SOUTH;
		// Data 0 and 7 give DOWN here; Bukkit gives UP for them.
		default:
			return BlockFace.DOWN;
		}
	}
}
