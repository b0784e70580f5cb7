/*
 * Registers the event listener when enabled, makes sure the config, the Data folder and its files
 * exist, loads the saved machine map, copies settings into public static fields and adds a
 * crafting recipe for the machine item. The statics keep their defaults until onEnable has run.
 * When disabled, it stores the listener's machine list under the key "load" and writes the whole
 * map back with Java serialization, so machines.yml holds a binary object stream despite its name.
 * A /gravity command offers list, give and test.
 */
package com.dornelin.gravitymachine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.server.v1_5_R2.Packet62NamedSoundEffect;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class GravityMachine extends JavaPlugin {
	public final MachineListener alisten = new MachineListener(this);
	public static GravityMachine plugin;
	
	protected FileConfiguration config;
	protected File machineFile = null;
	static File logFile = null;
	public static boolean usePerms = false;
	/**
	 * These defaults are used until onEnable overwrites them from config.yml.
	 */
	public static int radiusOfLevitatation = 10;
	public static int heightOfLevitatation = 10;
	public static int blocksProcessed = 800;
	public static int machineUses = 1;
	public static String gravityMessage = "";
	public static String breakMessage = "";
	/**
	 * onDisable stores the full machine list under the key "load" before saving this map.
	 */
	public static HashMap<String, ArrayList<Machine>> machineMap = new HashMap<String, ArrayList<Machine>>();
	/**
	 * Template item built in onEnable; the give command builds an identical stack of its own.
	 */
	public static ItemStack gravityMachineItem = null;
	public static ArrayList<Material> materialsToPlaceLast = new ArrayList<Material>();
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(alisten, this);							//Register the event listener.
		
		 // An IOException here is swallowed, so the rest of onEnable still runs.
		 try {
			 Metrics metrics = new Metrics(this);
			 metrics.start();
			} catch (IOException e) {
			    // Failed to submit the stats :-(
			}
		
		//Begin Config Support
		File config = new File(this.getDataFolder() + "/config.yml");
        // saveDefaultConfig copies the packaged config.yml only when none exists, so a server
        // owner's edits are kept.
        if(!config.exists()) this.saveDefaultConfig();
      //End Config Support
		
		//Begin Data Support
		File fileDirectory = new File(this.getDataFolder(), "Data");
		if(!fileDirectory.exists()) {
			// A failed mkdirs is only reported; creating the files below will then fail and print
			// a stack trace.
			if(!fileDirectory.mkdirs()) {
				this.getServer().getConsoleSender().sendMessage("[Gravity Machine]" + ChatColor.RED + " Data folder could not be created.");
			}
		}
		
		machineFile = new File(fileDirectory + "/machines.yml");
		if(!machineFile.exists()) {
			try {
				machineFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			// An empty file is skipped because ObjectInputStream needs a stream header and would
			// throw on it; the map then keeps its empty initial value.
			if(machineFile.length() > 0) {
				machineMap = this.loadHashMapFrom(machineFile);
			}
		}
		
		logFile = new File(fileDirectory + "/data.log");
		if(!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//End Data Support
		
		//Begin Initiation of Global Variables
		alisten.allMachines = alisten.getAllMachines();
		// This is read before the item is built so the lore shows the configured count; for
		// example, machineUses: 0 is raised to 1 and the lore reads "Uses left: 1".
		machineUses = this.getConfig().getInt("machineUses");
		if(machineUses < 1) machineUses = 1; //Don't allow 0 uses
		ItemStack result = new ItemStack(Material.BEACON);
		ItemMeta im = result.getItemMeta();
			im.setDisplayName(ChatColor.GOLD + "Gravity Machine");
			ArrayList<String> lore = new ArrayList<String>();
				lore.add(ChatColor.WHITE + "" + ChatColor.ITALIC + "'It glows ominously and parts spin inside'");
				lore.add(ChatColor.GRAY + "Uses left: " + ChatColor.GREEN + machineUses);
			im.setLore(lore);
		result.setItemMeta(im);
		gravityMachineItem = result;
		// Each letter in the shape rows maps to an ingredient set below, and the recipe yields the
		// same stack that is stored in gravityMachineItem.
		ShapedRecipe gmRecipe = new ShapedRecipe(result)
				.shape("RBR", "RER", "PGP")
				.setIngredient('R', Material.BLAZE_ROD)
				.setIngredient('B', Material.BEACON)
				.setIngredient('E', Material.ENDER_STONE)
				.setIngredient('P', Material.ENDER_PEARL)
				.setIngredient('G', Material.GHAST_TEAR);
		this.getServer().addRecipe(gmRecipe);
		//Recipe layout:
		// BLAZE_ROD		BEACON			BLAZE_ROD
		// BLAZE_ROD		ENDER_STONE		BLAZE_ROD
		// ENDER_PEARL		GHAST_TEAR		ENDER_PEARL
		usePerms = this.getConfig().getBoolean("usePermissions");
		radiusOfLevitatation = this.getConfig().getInt("radiusOfLevitatation");
		heightOfLevitatation = this.getConfig().getInt("heightOfLevitatation");
		blocksProcessed = this.getConfig().getInt("blocksProcessed");
		gravityMessage = this.getConfig().getString("gravityMessage");
		breakMessage = this.getConfig().getString("breakMessage");
		//End Initiation
		
		this.defineMaterialsToPlaceLast();
	}
	
	@Override
	public void onDisable() {
		// clearRecipes removes every recipe on the server, including the one added in onEnable.
		this.getServer().clearRecipes();
		// The listener's current list replaces any "load" entry read at startup before the whole
		// map is written.
		machineMap.put("load", alisten.allMachines);
		saveHashMapTo(machineMap, machineFile);
		//Clear static references while disabled.
		plugin = null;
		machineMap = null;
		gravityMachineItem = null;
		materialsToPlaceLast = null;
		//End Clear-up
	}
	
	//A place to add and test new functions
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Any single-argument call returns true, even an unknown subcommand; any other argument
		// count returns false, which makes Bukkit show the command's usage.
		if(args.length == 1) {
			if(cmd.getName().equalsIgnoreCase("gravity") && args[0].equalsIgnoreCase("list")) {
				// Each branch acts only for players, so a console sender gets no reply.
				if(sender instanceof Player) {
					Player player = (Player) sender;
					player.sendMessage("There are " + ChatColor.GOLD + alisten.allMachines.size() + ChatColor.WHITE + " gravity machines registered.");
				}
			} else if(cmd.getName().equalsIgnoreCase("gravity") && args[0].equalsIgnoreCase("give")) {
				if(sender instanceof Player) {
					Player player = (Player) sender;
					// With permissions on, the gravitymachine.give node is required; with them
					// off, only operators may take the item.
					if((usePerms && !player.hasPermission("gravitymachine.give")) || (!usePerms && !player.isOp())) {
						player.sendMessage(ChatColor.RED + "You are not authorized to do that.");
					} else {
						// This stack is built the same way as gravityMachineItem in onEnable, so
						// both carry the same name and lore.
						ItemStack result = new ItemStack(Material.BEACON);
						ItemMeta im = result.getItemMeta();
							im.setDisplayName(ChatColor.GOLD + "Gravity Machine");
							ArrayList<String> lore = new ArrayList<String>();
								lore.add(ChatColor.WHITE + "" + ChatColor.ITALIC + "'It glows ominously and parts spin inside'");
								lore.add(ChatColor.GRAY + "Uses left: " + ChatColor.GREEN + machineUses);
							im.setLore(lore);
						result.setItemMeta(im);
						player.getInventory().addItem(result);
					}
				}
			} else if(cmd.getName().equalsIgnoreCase("gravity") && args[0].equalsIgnoreCase("test")) {
				if(sender instanceof Player) {
					Player player = (Player) sender;
			        // Sends a named sound packet straight to this player's connection at their
			        // block position, then also plays a cave ambience sound through the Bukkit
			        // API.
			        Packet62NamedSoundEffect packet = new Packet62NamedSoundEffect("ambient.cave.cave12", player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ(), 1.00F, 1.0F);
		            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
					player.playSound(player.getLocation(), Sound.AMBIENCE_CAVE, 10.0F, 1.0F);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Appends seventeen materials to the shared static list in three groups: loose ground blocks,
	 * small attached items and plants, and blocks with inventories or workstations.
	 */
	public void defineMaterialsToPlaceLast() {
		materialsToPlaceLast.add(Material.LONG_GRASS);
		materialsToPlaceLast.add(Material.SNOW); 
		materialsToPlaceLast.add(Material.GRAVEL); 
		materialsToPlaceLast.add(Material.SAND);

		materialsToPlaceLast.add(Material.WHEAT);
		materialsToPlaceLast.add(Material.PAINTING); 
		materialsToPlaceLast.add(Material.TORCH); 
		materialsToPlaceLast.add(Material.SIGN); 
		materialsToPlaceLast.add(Material.BROWN_MUSHROOM); 
		materialsToPlaceLast.add(Material.RED_MUSHROOM); 
		materialsToPlaceLast.add(Material.SUGAR_CANE_BLOCK);
		
		materialsToPlaceLast.add(Material.ANVIL); 
		materialsToPlaceLast.add(Material.CHEST);  
		materialsToPlaceLast.add(Material.FURNACE); 
		materialsToPlaceLast.add(Material.DISPENSER); 
		materialsToPlaceLast.add(Material.BREWING_STAND); 
		materialsToPlaceLast.add(Material.TRAPPED_CHEST); 
	}

	/**
	 * Writes the map as a single serialized object and replaces the file's contents. Every key and
	 * value must be Serializable or writeObject throws. Any I/O error is only printed, so the
	 * caller cannot tell whether the save succeeded.
	 */
	public <K, V> void saveHashMapTo(HashMap<K, V> hashmap, File file) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(hashmap);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// This closes the stream when an exception skipped the close in the try block.
				if(oos != null) oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <K, V> HashMap<K, V> loadHashMapFrom(File file) {
		// The map starts empty so that a missing, unreadable or incompatible file gives back an
		// empty map instead of null.
		HashMap<K, V> result = new HashMap<K, V>();
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			// The cast is unchecked, so the key and value types are not verified until the entries
			// are used.
			result = (HashMap<K, V>) ois.readObject();
			
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(ois != null) ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
