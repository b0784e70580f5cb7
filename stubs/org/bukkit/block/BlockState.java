// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.material.Lever;
import org.bukkit.material.MaterialData;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Location getLocation() {
		return block.getLocation();
	}

	public MaterialData getData() {
		return block.getType() == Material.LEVER ? new Lever(block.getData()) : new MaterialData(block.getData());
	}

	// The inventory of a chest, furnace, dispenser or brewing stand is the block's own
	public Inventory getInventory() {
		return block.getInventory();
	}

	public boolean update(boolean force) {
		return true;
	}
}
