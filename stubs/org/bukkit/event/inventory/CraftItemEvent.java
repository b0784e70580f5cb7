// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends Event {
	private final ItemStack result;
	private final Player whoClicked;

	public CraftItemEvent(ItemStack result, Player whoClicked) {
		this.result = result;
		this.whoClicked = whoClicked;
	}

	public ItemStack getCurrentItem() {
		return result;
	}

	public Player getWhoClicked() {
		return whoClicked;
	}

	public void setResult(Event.Result result) {
		setCancelled(result == Event.Result.DENY);
	}
}
