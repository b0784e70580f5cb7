// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftPlayer;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final World world = new World("world");
	private final CraftPlayer player = new CraftPlayer("Steve", new Location(world, 0.5, 64, 5.5));
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<ShapedRecipe> recipes = new ArrayList<ShapedRecipe>();

	public Server() {
		Bukkit.server = this;
		player.setOp(true);
	}

	/**
	 * One fixed player; Bukkit's getPlayer takes a name.
	 */
	public CraftPlayer getPlayer() {
		return player;
	}

	/**
	 * Knows only the one world, named world.
	 */
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public boolean addRecipe(ShapedRecipe recipe) {
		return recipes.add(recipe);
	}

	public List<ShapedRecipe> getRecipes() {
		return new ArrayList<ShapedRecipe>(recipes);
	}

	public void clearRecipes() {
		recipes.clear();
	}

	public CommandSender getConsoleSender() {
		return System.out::println;
	}

	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}
}
