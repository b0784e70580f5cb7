// Stands in for the Minecraft server (CraftBukkit 1.5.2): a console that loads the plugin from its plugin.yml
// and turns typed player actions into the events and commands that the plugin handles.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Main {
	static final String HELP = "Commands: /gravity ARGS | place X Y Z | use X Y Z | break X Y Z | craft"
			+ " | set X Y Z MATERIAL [MATERIAL...] | look X Y Z | spawn X Y Z | where | inv | tick N | hurt"
			+ " | flow X Y Z | op on|off | perm NODE | stop";

	public static Map<String, Object> pluginYml() {
		return new Yaml().load(Main.class.getResourceAsStream("/plugin.yml"));
	}

	// Creates the class that plugin.yml's main names, with its data folder plugins/<name>, and enables it
	public static JavaPlugin enable(Server server, File pluginsFolder) throws ReflectiveOperationException {
		Map<String, Object> yml = pluginYml();
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).newInstance();
		plugin.init(server, new File(pluginsFolder, (String) yml.get("name")));
		plugin.onEnable();
		return plugin;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		JavaPlugin plugin = enable(server, new File("plugins"));
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) pluginYml().get("commands");
		Player player = server.getPlayer();
		World world = server.getWorld("world");
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] w = line.trim().split("\\s+");
			try {
				Block block = w.length > 3 && !w[0].startsWith("/") && !w[0].equals("spawn")
						? world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])) : null;
				Event event = null;
				switch (w[0]) {
				case "place":
					Material old = block.getType();
					byte oldData = block.getData();
					ItemStack hand = player.getItemInHand();
					if (hand.getType() == Material.AIR) {
						System.out.println("Nothing in hand");
						break;
					}
					block.setType(hand.getType());
					event = new BlockPlaceEvent(block, player);
					server.getPluginManager().callEvent(event);
					if (event.isCancelled()) {
						block.setTypeIdAndData(old.getId(), oldData, true);
					} else {
						hand.setAmount(hand.getAmount() - 1);
						player.setItemInHand(hand.getAmount() > 0 ? hand : null);
					}
					break;
				case "use":
					event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block);
					server.getPluginManager().callEvent(event);
					break;
				case "break":
					event = new BlockBreakEvent(block, player);
					server.getPluginManager().callEvent(event);
					if (!event.isCancelled()) {
						for (ItemStack drop : block.getDrops()) {
							world.dropItemNaturally(block.getLocation(), drop);
						}
						block.setType(Material.AIR);
					}
					break;
				case "craft":
					// Always fires for the first registered recipe's result and needs no
					// ingredients; the server fires CraftItemEvent only when the player takes a
					// result that matches the crafting grid.
					CraftItemEvent craft = new CraftItemEvent(server.getRecipes().get(0).getResult(), player);
					event = craft;
					server.getPluginManager().callEvent(event);
					if (!event.isCancelled()) player.getInventory().addItem(craft.getCurrentItem());
					break;
				case "set":
					block.setType(Material.valueOf(w[4].toUpperCase()));
					for (int i = 5; i < w.length; i++) {
						block.getInventory().addItem(new ItemStack(Material.valueOf(w[i].toUpperCase())));
					}
					// Falls through to show the block
				case "look":
					System.out.println(block.getType() + " data " + block.getData() + " holds "
							+ Arrays.toString(block.getInventory().getContents()));
					break;
				case "spawn":
					Entity spawned = new Entity(new Location(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]),
							Double.parseDouble(w[3])));
					System.out.println("Spawned entity " + spawned.getUniqueId());
					break;
				case "where":
					for (Entity e : world.getEntities()) {
						System.out.println((e instanceof Player ? ((Player) e).getName() : e instanceof Item
								? "item " + ((Item) e).getItemStack() : "entity " + e.getUniqueId()) + " at " + e.getLocation());
					}
					break;
				case "inv":
					for (int i = 0; i < 36; i++) {
						if (player.getInventory().getItem(i) != null) System.out.println(i + ": " + player.getInventory().getItem(i));
					}
					break;
				case "tick":
					// Ticks run only when typed; the server runs twenty each second.
					for (int i = 0; i < Integer.parseInt(w[1]); i++) {
						server.getScheduler().tick();
					}
					break;
				case "hurt":
					event = new EntityDamageEvent(player);
					server.getPluginManager().callEvent(event);
					break;
				case "flow":
					event = new BlockFromToEvent(block);
					server.getPluginManager().callEvent(event);
					break;
				case "op":
					player.setOp(w[1].equals("on"));
					break;
				case "perm":
					player.addPermission(w[1]);
					break;
				default:
					String name = w[0].startsWith("/") ? w[0].substring(1) : "";
					if (!commands.containsKey(name)) {
						System.out.println(HELP);
					} else if (!plugin.onCommand(player, new Command(name), name, Arrays.copyOfRange(w, 1, w.length))) {
						System.out.println(commands.get(name).get("usage"));
					}
				}
				if (event != null) System.out.println(w[0] + (event.isCancelled() ? ": cancelled" : ": done"));
			} catch (RuntimeException e) {
				System.out.println(e + "\n" + HELP);
			}
		}
		plugin.onDisable();
	}
}
