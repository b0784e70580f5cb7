// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.event;

public class Event {
	public enum Result {
		DENY
	}

	/**
	 * Every event can be cancelled here; in Bukkit only Cancellable events can.
	 */
	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}
}
