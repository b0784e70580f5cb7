// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Block {
	private final Location location;
	private Material type;
	private byte data = 0;
	private Inventory inventory = null;

	public Block(Location location, Material type) {
		this.location = location;
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public void setType(Material type) {
		this.type = type;
		this.data = 0;
		this.inventory = null;
	}

	public byte getData() {
		return data;
	}

	public void setData(byte data) {
		this.data = data;
	}

	/**
	 * Ignores applyPhysics, which in Bukkit decides whether neighbouring blocks get a physics
	 * update.
	 */
	public boolean setTypeIdAndData(int id, byte data, boolean applyPhysics) {
		setType(Material.getMaterial(id));
		this.data = data;
		return true;
	}

	public Block getRelative(BlockFace face) {
		return getWorld().getBlockAt(location.getBlockX() + face.getModX(), getY() + face.getModY(), location.getBlockZ() + face.getModZ());
	}

	public int getY() {
		return location.getBlockY();
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Drops one of the block's own material, unlike Bukkit, which follows the game's drop rules
	 * (stone gives cobblestone).
	 */
	public List<ItemStack> getDrops() {
		List<ItemStack> drops = new ArrayList<ItemStack>();
		if (type != Material.AIR) drops.add(new ItemStack(type));
		return drops;
	}

	public Inventory getInventory() {
		if (inventory == null) {
			inventory = new Inventory(type == Material.CHEST ? 27 : type == Material.DISPENSER ? 9
					: type == Material.BREWING_STAND ? 4 : type == Material.FURNACE ? 3 : 0);
		}
		return inventory;
	}

	public BlockState getState() {
		switch (type) {
		case CHEST:
			return new Chest(this);
		case FURNACE:
			return new Furnace(this);
		case DISPENSER:
			return new Dispenser(this);
		case BREWING_STAND:
			return new BrewingStand(this);
		default:
			return new BlockState(this);
		}
	}
}
