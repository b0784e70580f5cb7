// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
	private final Block block;
	private final Player player;

	public BlockPlaceEvent(Block block, Player player) {
		this.block = block;
		this.player = player;
	}

	public Block getBlock() {
		return block;
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * Reads the hand at call time; Bukkit's event keeps the item it was created with.
	 */
	public ItemStack getItemInHand() {
		return player.getItemInHand();
	}
}
