// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), BEDROCK(7), WATER(8), STATIONARY_WATER(9), SAND(12), GRAVEL(13), DISPENSER(23), LONG_GRASS(31),
	BROWN_MUSHROOM(39), RED_MUSHROOM(40), TORCH(50), CHEST(54), FURNACE(61), LEVER(69), SNOW(78), SUGAR_CANE_BLOCK(83),
	BREWING_STAND(117), ENDER_STONE(121), BEACON(138), ANVIL(145), TRAPPED_CHEST(146), WHEAT(296), PAINTING(321),
	SIGN(323), ENDER_PEARL(368), BLAZE_ROD(369), GHAST_TEAR(370);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) return m;
		}
		return null;
	}
}
