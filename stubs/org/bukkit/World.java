// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final Map<Location, Block> blocks = new HashMap<Location, Block>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		Location l = new Location(this, x, y, z);
		Block b = blocks.get(l);
		if (b == null) {
			// Flat terrain: bedrock at y 0, stone up to y 63, air above
			b = new Block(l, y == 0 ? Material.BEDROCK : y > 0 && y <= 63 ? Material.STONE : Material.AIR);
			blocks.put(l, b);
		}
		return b;
	}

	// As in 1.5.2: the height just above the highest block that is not air
	public int getHighestBlockYAt(int x, int z) {
		int y = 255;
		while (y >= 0 && getBlockAt(x, y, z).getType() == Material.AIR) y--;
		return y + 1;
	}

	public int getHighestBlockYAt(Location l) {
		return getHighestBlockYAt(l.getBlockX(), l.getBlockZ());
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public void addEntity(Entity e) {
		entities.add(e);
	}

	public Item dropItemNaturally(Location l, ItemStack item) {
		return new Item(l, item);
	}
}
