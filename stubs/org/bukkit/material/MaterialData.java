// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.material;

public class MaterialData {
	protected final byte data;

	public MaterialData(byte data) {
		this.data = data;
	}
}
