// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.block;

public class BrewingStand extends BlockState {
	public BrewingStand(Block block) {
		super(block);
	}
}
