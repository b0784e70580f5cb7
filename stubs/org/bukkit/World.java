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
			b = new Block(l, terrain(y));
			blocks.put(l, b);
		}
		return b;
	}

	// Flat terrain where no block was set: bedrock at y 0, stone up to y 63, air above
	private static Material terrain(int y) {
		return y == 0 ? Material.BEDROCK : y > 0 && y <= 63 ? Material.STONE : Material.AIR;
	}

	// As in 1.5.2: the height just above the highest block that is not air; it reads the blocks without keeping them
	public int getHighestBlockYAt(int x, int z) {
		for (int y = 255; y >= 0; y--) {
			Block b = blocks.get(new Location(this, x, y, z));
			if ((b == null ? terrain(y) : b.getType()) != Material.AIR) return y + 1;
		}
		return 0;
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
