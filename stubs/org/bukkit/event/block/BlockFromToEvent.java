// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockFromToEvent extends Event {
	private final Block toBlock;

	public BlockFromToEvent(Block toBlock) {
		this.toBlock = toBlock;
	}

	public Block getToBlock() {
		return toBlock;
	}
}
