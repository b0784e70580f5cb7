/*
 * Turns a specially named beacon item into a three-block machine (end stone base, beacon above it,
 * lever beside it), protects those parts from being broken, and lifts the ground around the
 * machine upward when its lever is right-clicked. onInteract finds the machine from the lever and
 * computes the area's top height. It then snapshots the blocks into "first" and "last" lists that
 * are already shifted up by heightOfLevitatation, and parks nearby entities high above with damage
 * cancelled. deleteBlocksOverTime then clears the original blocks a batch per tick, and
 * moveBlocksOverTime places the "first" list, then the "last" list, before teleportEntities brings
 * the entities down. The steps share state through the listener's collections (machines, pending
 * deletions, saved inventories, invincible entities, sound tasks), so each stage must finish
 * before the next is started.
 */
package com.dornelin.gravitymachine;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.Lever;

public class MachineListener implements Listener {

	/**
	 * Starts from the static plugin reference; the constructor replaces it with the instance
	 * passed in.
	 */
	public GravityMachine plugin = GravityMachine.plugin;
	/**
	 * Machines this listener acts on; every lookup scans the list and compares deserialized
	 * locations. setUpMachine adds to it, and entries are removed when the base is broken or the
	 * last use runs out.
	 */
	public ArrayList<Machine> allMachines = new ArrayList<Machine>();
	/**
	 * Scheduler task ids keyed by location, touched only through setMachineTaskID and
	 * getMachineTaskID.
	 */
	public HashMap<Location, Integer> machineTasks = new HashMap<Location, Integer>();
	/**
	 * Original world blocks for each machine run, filled by logBlocksToBeMoved and emptied in
	 * place by deleteBlocksOverTime.
	 */
	public HashMap<Machine, ArrayList<Block>> blocksToBeRemoved = new HashMap<Machine, ArrayList<Block>>();
	/**
	 * Entities lifted during a run; onEntityDamage cancels all damage to them until
	 * teleportEntities schedules their removal.
	 */
	public ArrayList<Entity> invincibleEntities = new ArrayList<Entity>();
	/**
	 * Cloned container contents keyed by the raised location the container will be rebuilt at, so
	 * moveBlocksOverTime can find them by the new block's location.
	 */
	public HashMap<Location, ItemStack[]> inventoryLocations = new HashMap<Location, ItemStack[]>();
	/**
	 * Player name mapped to the id of that player's repeating thunder-sound task, so the sound can
	 * be stopped when the player is put back down.
	 */
	public HashMap<String, Integer> playersInSoundLoop = new HashMap<String, Integer>();

	public MachineListener(GravityMachine instance) {
		this.plugin = instance;
	}

	/**
	 * Reads the static machineMap entry "load" rather than the allMachines field, and returns a
	 * fresh empty list when that key is absent.
	 */
	public ArrayList<Machine> getAllMachines() {
		if (GravityMachine.machineMap.containsKey("load")) {
			return GravityMachine.machineMap.get("load");
		} else {
			return new ArrayList<Machine>();
		}
	}

	/**
	 * Cancels any flow into a lever block, whether or not the lever belongs to a machine.
	 */
	@EventHandler
	public void onBlockFromTo(BlockFromToEvent event) {
		if (event.getToBlock().getType() == Material.LEVER) {
			event.setCancelled(true);
		}
	}

	/**
	 * Blocks crafting a gravity machine only when permissions are enabled and the player lacks
	 * gravitymachine.create.
	 */
	@EventHandler
	public void onCraft(CraftItemEvent event) {
		if (!(event.getWhoClicked() instanceof Player)) {
			return;
		}
		Player player = (Player) event.getWhoClicked();
		if (event.getCurrentItem().getType() == Material.BEACON) {
			ItemStack result = event.getCurrentItem();
			ItemMeta im = result.getItemMeta();
			// A beacon with no meta or no display name is an ordinary beacon, so crafting goes
			// ahead.
			if (im == null || im.getDisplayName() == null) {
				return;
			}
			// The crafting check matches the colored name exactly, while onMachinePlace compares
			// it ignoring case.
			if (im.getDisplayName()
					.equals(ChatColor.GOLD + "Gravity Machine")
					&& GravityMachine.usePerms
					&& !player.hasPermission("gravitymachine.create")) {
				event.setCancelled(true);
				event.setResult(Event.Result.DENY);
				player.sendMessage(ChatColor.RED
						+ "You are not authorized to create gravity machines.");
				return;
			}

		}
	}

	/**
	 * Runs at HIGHEST priority and returns on an already-cancelled event, so a break another
	 * plugin refused never dismantles a machine.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void machineDestroy(BlockBreakEvent event) {
		if (event.isCancelled()) {
			return;
		}
		Block b = event.getBlock();
		Location loc = b.getLocation();
		Player player = event.getPlayer();
		// Only breaking the end stone base dismantles a machine; breaking its beacon or lever is
		// refused in the branches below.
		if (b.getType() == Material.ENDER_STONE) {
			for (Machine m : allMachines) {
				if (m.baseLoc.deserialize().equals(loc)) {
					if (GravityMachine.usePerms
							&& !player.hasPermission("gravitymachine.destroy")) {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "You are not authorized to destroy gravity machines.");
						return;
					}
					// The beacon and lever are cleared first, so nothing of the machine remains
					// once the base is set to air.
					m.beaconLoc.deserialize().getBlock()
							.setType(Material.AIR);
					m.leverLoc.deserialize().getBlock().setType(Material.AIR);
					// For example, machineUses 5 and timesUsed 2 give 3, written into the lore as
					// "Uses left: " plus the green color code and 3; setUpMachine parses this
					// number back.
					int usesLeft = GravityMachine.machineUses - m.timesUsed;
					for (ItemStack i : b.getDrops()) {
						b.getDrops().remove(i);
					}
					// The base is cleared by hand and the event cancelled, so the normal end stone
					// drop does not happen; the machine item is dropped instead.
					b.setType(Material.AIR);
					event.setCancelled(true);
					// The new meta is written onto the shared GravityMachine.gravityMachineItem
					// stack, and that same stack is what gets dropped below.
					ItemStack machineItem = GravityMachine.gravityMachineItem;
					ItemMeta im = machineItem.getItemMeta();
					im.setDisplayName(ChatColor.GOLD + "Gravity Machine");
					ArrayList<String> lore = new ArrayList<String>();
					lore.add(ChatColor.WHITE + "" + ChatColor.ITALIC
							+ "'It glows ominously and parts spin inside'");
					lore.add(ChatColor.GRAY + "Uses left: " + ChatColor.GREEN
							+ usesLeft);
					im.setLore(lore);
					machineItem.setItemMeta(im);
					// Creative players get the machine removed without an item drop.
					if (player.getGameMode() != GameMode.CREATIVE) {
						b.getWorld().dropItemNaturally(loc,
								GravityMachine.gravityMachineItem);
					}
					// Returning right after the removal ends the for-each loop, so the list is not
					// iterated further after being changed.
					allMachines.remove(m);
					m = null;
					return;
				}
			}
		} else if (b.getType() == Material.BEACON) {
			// A beacon that belongs to a machine cannot be broken on its own; other beacons break
			// normally.
			for (Machine m : allMachines) {
				if (m.beaconLoc.deserialize().equals(loc)) {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED
							+ "You must break the body of the machine");
					return;
				}
			}
		} else if (b.getType() == Material.LEVER) {
			for (Machine m : allMachines) {
				if (m.leverLoc.deserialize().equals(loc)) {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED
							+ "You must break the body of the machine");
					return;
				}
			}
		}
	}

	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		// Damage is cancelled for as long as the entity is in invincibleEntities, whatever the
		// cause.
		if (invincibleEntities.contains(event.getEntity())) {
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK
				&& event.getClickedBlock().getType() == Material.LEVER) {

			Machine currentMachine = null;

			// The permission check runs only when the clicked lever belongs to a machine, so other
			// levers are unaffected.
			for (Machine m : allMachines) {
				if (!m.leverLoc.deserialize().equals(
						event.getClickedBlock().getLocation()))
					continue;
				if (GravityMachine.usePerms
						&& !player.hasPermission("gravitymachine.use")) {

					player.sendMessage(ChatColor.RED
							+ "You are not authorized to use gravity machines.");
					return;
				}

				currentMachine = m;
				break;
			}

			if (currentMachine == null)
				return;

			// A second click during a run is refused and the event cancelled, so the lever does
			// not toggle.
			if (currentMachine.inProgress) {
				player.sendMessage(ChatColor.GRAY
						+ "This machine is already in progress.");
				event.setCancelled(true);
				return;
			}

			// The base location is the center of the block scan, while the top height below is
			// measured around centerLoc.
			Location loc = currentMachine.baseLoc.deserialize();
			// Starts at the lever, steps to the face it reports as attached, then one block down.
			// For example, a lever at (10,64,5) attached on its north side gives (10,63,4).
			Lever lever = (Lever) currentMachine.leverLoc.deserialize()
					.getBlock().getState().getData();
			Location centerLoc = currentMachine.leverLoc.deserialize()
					.getBlock().getRelative(lever.getAttachedFace())
					.getRelative(BlockFace.DOWN).getLocation();

			// inProgress is set before any work starts; deleteBlocksOverTime clears it again.
			currentMachine.inProgress = true;
			// The use is counted at activation; moveBlocksOverTime compares the total with
			// machineUses when the run ends.
			currentMachine.timesUsed++;

			// Must run before logBlocksToBeMoved and logAllEntities, because both read
			// topHeightOfArea.
			calculateMachineTopHeight(currentMachine, centerLoc);
			logToFile(player.getName()
					+ " turned on a Gravity Machine in world \""
					+ player.getWorld().getName()
					+ "\" at Location: "
					+ (int) centerLoc.getX()
					+ ","
					+ (int) centerLoc.getY()
					+ ","
					+ (int) centerLoc.getZ());

			HashMap<String, ArrayList<CustomBlock>> allBlocks = logBlocksToBeMoved(
					currentMachine, loc);

			// Entities are moved away before deleteBlocksOverTime begins clearing the ground under
			// them.
			ArrayList<CustomEntity> allEntities = logAllEntities(
					currentMachine, player);

			if (getBlocksToBeRemoved(currentMachine) != null) {
				deleteBlocksOverTime(currentMachine, player, allEntities,
						allBlocks);
			}
		}

	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onMachinePlace(BlockPlaceEvent event) {
		// HIGHEST priority plus the cancelled check means only placements that other listeners
		// allowed become machines.
		if (event.isCancelled()) {
			return;
		}
		// The name is read from a copy of the held item and compared ignoring case.
		ItemStack iih = new ItemStack(event.getPlayer().getItemInHand());
		if (iih.getItemMeta().getDisplayName() == null) {
			return;
		}
		if (!iih.getItemMeta().getDisplayName()
				.equalsIgnoreCase(ChatColor.GOLD + "Gravity Machine")) {
			return;
		}
		if (event.getPlayer().getItemInHand().getType() != Material.BEACON) {
			return;
		}
		if (GravityMachine.usePerms
				&& !event.getPlayer().hasPermission("gravitymachine.create")) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(
					ChatColor.RED
							+ "You are not authorized to create gravity machines.");
			return;
		}

		// On success the placed block itself becomes the end stone base; the beacon and lever are
		// set around it.
		boolean setUp = setUpMachine(event.getBlock().getLocation(),
				event.getPlayer(), event.getItemInHand()); // Setup the machine

		// Cancelling the placement leaves the block unplaced, and the player is told the area is
		// not clear.
		if (!setUp) {
			event.getPlayer().sendMessage(
					ChatColor.RED
							+ "The gravity machine cannot be set up here. The area is not clear.");
			event.setCancelled(true);
		}
	}

	/**
	 * The placed block's spot is the base; the spot above must be air, water, still water or long
	 * grass, so clearLocs ends as 0 or 1.
	 */
	public boolean setUpMachine(Location setupLoc, Player player,
			ItemStack machineItem) {
		Block baseBlock = setupLoc.getBlock();
		Block beaconBlock = baseBlock.getRelative(BlockFace.UP);
		int clearLocs = 0;
		if (beaconBlock.getType() == Material.AIR
				|| beaconBlock.getType() == Material.WATER
				|| beaconBlock.getType() == Material.STATIONARY_WATER
				|| beaconBlock.getType() == Material.LONG_GRASS) {
			clearLocs++;
		}
		if (clearLocs != 1) {
			return false;
		}
		// No blocks are changed until the lever spot is known; a null spot aborts and leaves the
		// world untouched.
		Block leverBlock = getClearBlockForLever(baseBlock);
		if (leverBlock == null) {
			return false;
		}
		baseBlock.setType(Material.ENDER_STONE);
		beaconBlock.setType(Material.BEACON);
		leverBlock.setType(Material.LEVER);
		// Finds which horizontal neighbour of the lever is the base (distance 0) and passes
		// setDirectionOfLever the face pointing away from it.
		if (leverBlock.getRelative(BlockFace.NORTH).getLocation()
				.distance(baseBlock.getLocation()) == 0) {
			setDirectionOfLever(leverBlock, BlockFace.SOUTH);
		} else if (leverBlock.getRelative(BlockFace.EAST).getLocation()
				.distance(baseBlock.getLocation()) == 0) {
			setDirectionOfLever(leverBlock, BlockFace.WEST);
		} else if (leverBlock.getRelative(BlockFace.SOUTH).getLocation()
				.distance(baseBlock.getLocation()) == 0) {
			setDirectionOfLever(leverBlock, BlockFace.NORTH);
		} else if (leverBlock.getRelative(BlockFace.WEST).getLocation()
				.distance(baseBlock.getLocation()) == 0) {
			setDirectionOfLever(leverBlock, BlockFace.EAST);
		}

		SerializableLocation serBeaconLoc = new SerializableLocation(
				beaconBlock.getLocation());
		SerializableLocation serBaseLoc = new SerializableLocation(
				baseBlock.getLocation());
		SerializableLocation serLeverLoc = new SerializableLocation(
				leverBlock.getLocation());
		Machine m = new Machine(serBaseLoc, serBeaconLoc, serLeverLoc);
		// Takes the last whitespace-separated token of the second lore line and drops its
		// two-character color code; for example "§a3" with machineUses 5 gives timesUsed 2. The
		// lore must have at least two lines ending in a number, or this throws.
		ItemMeta im = machineItem.getItemMeta();
		List<String> lore = im.getLore();
		String[] usesLine = lore.get(1).split("\\s+");
		String usesString = usesLine[usesLine.length - 1].substring(2);
		int uses = GravityMachine.machineUses - Integer.parseInt(usesString);
		m.timesUsed = uses;
		allMachines.add(m);
		return true;
	}

	/**
	 * Tries north, east, south and west in that order, returning the first neighbour that is air,
	 * water, still water, long grass or snow, or null if none is.
	 */
	public Block getClearBlockForLever(Block b) {
		Block nb = b.getRelative(BlockFace.NORTH);
		Block eb = b.getRelative(BlockFace.EAST);
		Block sb = b.getRelative(BlockFace.SOUTH);
		Block wb = b.getRelative(BlockFace.WEST);

		if (nb.getType() == Material.AIR || nb.getType() == Material.WATER
				|| nb.getType() == Material.STATIONARY_WATER
				|| nb.getType() == Material.LONG_GRASS) {
			return nb;
		} else if (nb.getType() == Material.AIR || nb.getType() == Material.WATER
				|| nb.getType() == Material.STATIONARY_WATER
				|| nb.getType() == Material.LONG_GRASS
				|| nb.getType() == Material.SNOW) {
			return nb;
		} else if (eb.getType() == Material.AIR || eb.getType() == Material.WATER
				|| eb.getType() == Material.STATIONARY_WATER
				|| eb.getType() == Material.LONG_GRASS
				|| eb.getType() == Material.SNOW) {
			return eb;
		} else if (sb.getType() == Material.AIR || sb.getType() == Material.WATER
				|| sb.getType() == Material.STATIONARY_WATER
				|| sb.getType() == Material.LONG_GRASS
				|| sb.getType() == Material.SNOW) {
			return sb;
		} else if (wb.getType() == Material.AIR || wb.getType() == Material.WATER
				|| wb.getType() == Material.STATIONARY_WATER
				|| wb.getType() == Material.LONG_GRASS
				|| wb.getType() == Material.SNOW) {
			return wb;
		} else {
			return null;
		}
	}

	/**
	 * Checks each column in a disc around l (offsets -r to r-1 on both axes, kept when x²+z² ≤ r²)
	 * and stores the largest getHighestBlockYAt value. With r = 2, offsets run -2 to 1 and (-2,-2)
	 * is skipped because 8 > 4. The result is never below 0.
	 */
	public void calculateMachineTopHeight(Machine m, Location l) {
		int radius = GravityMachine.radiusOfLevitatation;
		int rsquared = radius * radius;
		int highestY = 0;
		World world = l.getWorld();
		double i = l.getX();
		double k = l.getZ();
		for (int x = -radius; x < radius; x++) {
			for (int z = -radius; z < radius; z++) {
				if ((x * x) + (z * z) <= rsquared) {
					if (world.getHighestBlockYAt((int) i + x, (int) k + z) > highestY) {
						highestY = world
								.getHighestBlockYAt((int) i + x, (int) k + z);
					}
				}
			}
		}
		m.topHeightOfArea = highestY;
	}

	/**
	 * Gathers the blocks to lift in two passes: a column of offsets 0 to topHeightOfArea-1 above l
	 * over the same disc, then the lower half of a ball of radius r (offsets with y ≤ 0). It
	 * returns raised copies split into "first" and "last" lists.
	 */
	public HashMap<String, ArrayList<CustomBlock>> logBlocksToBeMoved(
			Machine m, Location l) {
		ArrayList<Block> placeFirstBlocks = new ArrayList<Block>();
		ArrayList<Block> placeLastBlocks = new ArrayList<Block>();
		ArrayList<Material> placeLastMats = GravityMachine.materialsToPlaceLast;

		double i = l.getX();
		double j = l.getY();
		double k = l.getZ();
		World world = l.getWorld();
		int r = GravityMachine.radiusOfLevitatation;
		int rsquared = r * r;
		int affected = 0;
		int maxHeight = m.topHeightOfArea;

		long startTime = System.nanoTime();

		for (int y = 0; y < maxHeight; y++) {
			for (int x = -r; x < r; x++) {
				for (int z = -r; z < r; z++) {
					if ((x * x) + (z * z) <= rsquared) {
						Location loc = new Location(world, i + x, j + y, k + z);
						Block b = loc.getBlock();
						// Air and bedrock are never collected, so they are neither cleared nor
						// moved.
						if (b.getType() != Material.AIR
								&& b.getType() != Material.BEDROCK) {
							// Materials in materialsToPlaceLast go into their own list, which
							// moveBlocksOverTime places only after every other block.
							if (placeLastMats.contains(b.getType())) {
								placeLastBlocks.add(b);
							} else {
								placeFirstBlocks.add(b);
							}
							affected++;
						}
					}
				}
			}
		}
		for (int y = -r; y < r; y++) {
			for (int x = -r; x < r; x++) {
				for (int z = -r; z < r; z++) {
					if ((x * x) + (y * y) + (z * z) <= rsquared) {
						if (j + y <= j) {
							Location loc = new Location(world, i + x, j + y, k
									+ z);
							Block b = loc.getBlock();
							if (b.getType() != Material.AIR
									&& b.getType() != Material.BEDROCK) {
								if (placeLastMats.contains(b.getType())) {
									placeLastBlocks.add(b);
								} else {
									placeFirstBlocks.add(b);
								}
								affected++;
							}
						}
					}
				}
			}
		}
		// Sort the list by height lowest -> highest
		Collections.sort(placeFirstBlocks, new BlockHeightLowestToHighest());
		Collections.sort(placeLastBlocks, new BlockHeightLowestToHighest());
		// Each CustomBlock is built from the block before anything is cleared, then its location
		// is raised by heightOfLevitatation to become its destination.
		ArrayList<CustomBlock> blocksMapFirst = new ArrayList<CustomBlock>();
		for (Block b : placeFirstBlocks) {
			CustomBlock cb = new CustomBlock(b);
			Location loc = cb.getLocation().add(0,
					GravityMachine.heightOfLevitatation, 0);
			cb.setLocation(loc);
			blocksMapFirst.add(cb);
		}
		ArrayList<CustomBlock> blocksMapLast = new ArrayList<CustomBlock>();
		for (Block b : placeLastBlocks) {
			CustomBlock cb = new CustomBlock(b);
			Location loc = cb.getLocation().add(0,
					GravityMachine.heightOfLevitatation, 0);
			cb.setLocation(loc);
			blocksMapLast.add(cb);
			// Inventories are saved only for blocks in the place-last list, keyed by the raised
			// location.
			saveInventory(b, loc);
		}
		// The keys "first" and "last" are the order strings moveBlocksOverTime takes and chains
		// between.
		HashMap<String, ArrayList<CustomBlock>> allBlocksMap = new HashMap<String, ArrayList<CustomBlock>>();
		allBlocksMap.put("first", blocksMapFirst);
		allBlocksMap.put("last", blocksMapLast);

		// placeFirstBlocks now holds every collected original and is the list deleteBlocksOverTime
		// later empties.
		placeFirstBlocks.addAll(placeLastBlocks);
		blocksToBeRemoved.put(m, placeFirstBlocks);

		long endTime = System.nanoTime();
		long duration = endTime - startTime;
		double elapsedTime = duration / 1E09;
		logToFile("Machine Logged " + affected + " blocks in " + elapsedTime
				+ " seconds.");
		return allBlocksMap;
	}

	/**
	 * The search box is centered on the player, not the machine, with half-sizes radius,
	 * topHeightOfArea and radius. Each entity found is recorded, moved to Y 90000 at its own X and
	 * Z, and made invincible.
	 */
	public ArrayList<CustomEntity> logAllEntities(Machine m, Player p) {
		List<Entity> allInArea = p.getNearbyEntities(
				GravityMachine.radiusOfLevitatation, m.topHeightOfArea,
				GravityMachine.radiusOfLevitatation);
		ArrayList<CustomEntity> loggedEntities = new ArrayList<CustomEntity>();
		for (Entity e : allInArea) {
			if (e instanceof Player) {
				Player otherPlayer = (Player) e;
				otherPlayer.sendMessage(ChatColor.GRAY + p.getName()
						+ " has turned on a mining machine near you!");
				otherPlayer.sendMessage(ChatColor.GOLD
						+ GravityMachine.gravityMessage);
			}
			CustomEntity ce = new CustomEntity(e);
			loggedEntities.add(ce);
			Location toPort = new Location(e.getWorld(), e.getLocation().getX(),
					90000.0, e.getLocation().getZ());
			e.teleport(toPort);
			invincibleEntities.add(e);
		}

		// The player is handled after the loop because getNearbyEntities does not include the
		// entity it is called on.
		CustomEntity ce = new CustomEntity(p);
		loggedEntities.add(ce);
		Location toPort = new Location(p.getWorld(), p.getLocation().getX(),
				90000.0, p.getLocation().getZ());
		p.teleport(toPort);
		p.sendMessage(ChatColor.GOLD + GravityMachine.gravityMessage);
		invincibleEntities.add(p);

		// Plays thunder at the player every 40 ticks (two seconds), starting at once; the id is
		// stored by name so teleportEntities can cancel it.
		int taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin,
				new Runnable() {
					public void run() {
						p.playSound(p.getLocation(), Sound.AMBIENCE_THUNDER,
								10, 1);
					}
				}, 0L, 40L);
		playersInSoundLoop.put(p.getName(), taskId);

		return loggedEntities;
	}

	/**
	 * Each entity's target is its recorded location raised by heightOfLevitatation. It goes there
	 * only when the block below the target is not air; otherwise it returns to the recorded
	 * location. moved counts only the first case.
	 */
	public void teleportEntities(Machine m, ArrayList<CustomEntity> allEntities) {
		int moved = 0;
		for (CustomEntity ce : allEntities) {
			Location newLoc = ce.getLocation().add(0,
					GravityMachine.heightOfLevitatation, 0);
			if (newLoc.getBlock().getRelative(BlockFace.DOWN).getType() != Material.AIR) {
				// New location IS ground
				Entity e = ce.getEntity(ce);
				// A null result from getEntity skips that record, leaving it in
				// invincibleEntities.
				if (e != null) {
					if (e instanceof Player) {
						Player p = (Player) e;
						// getSoundTask returns 0 for a player with no stored task, and that 0 is
						// what gets cancelled.
						Bukkit.getScheduler().cancelTask(
								getSoundTask(p.getName()));
					}
					e.teleport(newLoc);
					moved++;
					// Invincibility is lifted 20 ticks (one second) later, so damage during that
					// second after the teleport is still cancelled.
					Bukkit.getScheduler().scheduleSyncDelayedTask(plugin,
							new Runnable() {
								public void run() {
									if (invincibleEntities.contains(e)) {
										invincibleEntities.remove(e);
									}
								}
							}, 20L);
				}
			} else {
				// New location IS air
				Entity e = ce.getEntity(ce);
				if (e != null) {
					if (e instanceof Player) {
						Player p = (Player) e;
						Bukkit.getScheduler().cancelTask(
								getSoundTask(p.getName()));
					}
					e.teleport(ce.getLocation());
					Bukkit.getScheduler().scheduleSyncDelayedTask(plugin,
							new Runnable() {
								public void run() {
									if (invincibleEntities.contains(e)) {
										invincibleEntities.remove(e);
									}
								}
							}, 20L);
				}
			}
		}
		logToFile("Teleported " + moved + " entities to the new block locations.");
	}

	/**
	 * Runs every tick, placing up to blocksProcessed blocks from the front of the list for order
	 * and restoring any saved inventory at each one. When the list is empty it cancels itself,
	 * then either starts the "last" list or, after "last", finishes the run.
	 */
	public void moveBlocksOverTime(final Machine m, final Player p,
			final HashMap<String, ArrayList<CustomBlock>> allBlocks,
			final String order, final ArrayList<CustomEntity> allEntities) {
		// The id is kept in a final list so the runnable can cancel itself; both run on the main
		// thread, so the id is stored before the first run.
		final ArrayList<Integer> taskId = new ArrayList<Integer>();
		final ArrayList<CustomBlock> blocksMap = allBlocks.get(order);
		taskId.add(Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin,
				new Runnable() {
					public void run() {
						for (int a = 0; a < GravityMachine.blocksProcessed; a++) {
							if (blocksMap.size() <= 0)
								break;
							// Taking index 0 and removing it afterwards places blocks in the
							// list's lowest-to-highest order.
							CustomBlock cb = blocksMap.get(0);
							Block b = cb.getLocation().getBlock();
							// Sets the saved type id and data with physics applied.
							b.setTypeIdAndData(cb.getMaterialId(), cb.getData(),
									true);
							// For each id listed in these branches, the new block's state is cast
							// to the container type the branch names. Its contents are filled from
							// the array saved under this same raised location, then force-updated.
							if (cb.getMaterialId() == 54) {
								Chest chest = (Chest) b.getState();
								if (getInventoryContents(chest.getLocation()) != null) {
									chest.getInventory()
											.setContents(
													getInventoryContents(chest
															.getLocation()));
									System.out
											.println("Chest Adding In: "
													+ getInventoryContents(
															chest.getLocation())
															.toString());

									for (ItemStack is : getInventoryContents(chest
											.getLocation())) {
										if (is != null) {
											System.out.println(is.toString());
										}
									}
									chest.update(true);
								}
							} else if (cb.getMaterialId() == 61
									|| cb.getMaterialId() == 62) {
								Furnace furnace = (Furnace) b.getState();
								if (getInventoryContents(furnace.getLocation()) != null) {
									furnace.getInventory()
											.setContents(
													getInventoryContents(furnace
															.getLocation()));
									System.out
											.println("Furnace Adding In: "
													+ getInventoryContents(
															furnace.getLocation())
															.toString());

									for (ItemStack is : getInventoryContents(furnace
											.getLocation())) {
										if (is != null) {
											System.out.println(is.toString());
										}
									}
									furnace.update(true);
								}
							} else if (cb.getMaterialId() == 23) {
								Dispenser dispenser = (Dispenser) b.getState();
								if (getInventoryContents(dispenser.getLocation()) != null) {
									dispenser.getInventory()
											.setContents(
													getInventoryContents(dispenser
															.getLocation()));
									System.out
											.println("Dispenser Adding In: "
													+ getInventoryContents(
															dispenser
																	.getLocation())
															.toString());

									for (ItemStack is : getInventoryContents(dispenser
											.getLocation())) {
										if (is != null) {
											System.out.println(is.toString());
										}
									}
									dispenser.update(true);
								}
							} else if (cb.getMaterialId() == 117) {
								BrewingStand stand = (BrewingStand) b.getState();
								if (getInventoryContents(stand.getLocation()) != null) {
									stand.getInventory()
											.setContents(
													getInventoryContents(stand
															.getLocation()));
									System.out
											.println("Dispenser Adding In: "
													+ getInventoryContents(
															stand.getLocation())
															.toString());

									for (ItemStack is : getInventoryContents(stand
											.getLocation())) {
										if (is != null) {
											System.out.println(is.toString());
										}
									}
									stand.update(true);
								}
							}
							blocksMap.remove(0);
						}
						// Checked after the batch so the chaining happens in the same tick that
						// places the final block.
						if (blocksMap.size() <= 0) {
							Bukkit.getScheduler().cancelTask(taskId.get(0));
							taskId.clear();
							if (order.equals("first")) {
								moveBlocksOverTime(m, p, allBlocks, "last",
										allEntities);
							} else {
								// All three machine locations move up by heightOfLevitatation so
								// later lookups match the blocks at their new height.
								m.baseLoc = new SerializableLocation(m.baseLoc
										.deserialize().add(
												0,
												GravityMachine.heightOfLevitatation,
												0));
								m.beaconLoc = new SerializableLocation(
										m.beaconLoc.deserialize().add(
												0,
												GravityMachine.heightOfLevitatation,
												0));
								m.leverLoc = new SerializableLocation(m.leverLoc
										.deserialize().add(
												0,
												GravityMachine.heightOfLevitatation,
												0));
								// For example, with machineUses 5 the fifth run removes the
								// relocated parts and drops the machine from allMachines.
								if (m.timesUsed >= GravityMachine.machineUses) {
									// Machine is used up: remove its blocks
									m.leverLoc.deserialize().getBlock()
											.setType(Material.AIR);
									m.baseLoc.deserialize().getBlock()
											.setType(Material.AIR);
									m.beaconLoc.deserialize().getBlock()
											.setType(Material.AIR);
									allMachines.remove(m);
									p.sendMessage(ChatColor.GRAY
											+ GravityMachine.breakMessage);
								}
								// Entities come back only after every block is placed, so the
								// ground check in teleportEntities sees the moved blocks.
								teleportEntities(m, allEntities);
							}
						}
					}
				}, 0L, 1L));
	}

	public void deleteBlocksOverTime(final Machine m, final Player p,
			final ArrayList<CustomEntity> allEntities,
			final HashMap<String, ArrayList<CustomBlock>> allBlocksMap) {
		// This is the same list object stored in blocksToBeRemoved, so the stored entry is empty
		// once deletion finishes.
		final ArrayList<Block> allBlocks = getBlocksToBeRemoved(m);
		// Sort the list by height highest -> lowest
		Collections.sort(allBlocks, new BlockHeightHighestToLowest());
		final ArrayList<Integer> taskId = new ArrayList<Integer>();
		taskId.add(Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin,
				new Runnable() {
					public void run() {
						// Clears up to blocksProcessed blocks per tick, starting from the highest.
						for (int a = 0; a < GravityMachine.blocksProcessed; a++) {
							if (allBlocks.size() <= 0)
								break;
							Block b = allBlocks.get(0);
							b.setType(Material.AIR);
							allBlocks.remove(0);
						}
						if (allBlocks.size() <= 0) {
							Bukkit.getScheduler().cancelTask(taskId.get(0));
							taskId.clear();
							// inProgress is cleared when deletion ends, before the placement tasks
							// start.
							m.inProgress = false;
							moveBlocksOverTime(m, p, allBlocksMap, "first",
									allEntities);
						}
					}
				}, 0L, 1L));
	}

	/**
	 * Fills the lower half of a ball of the given radius (y offsets -r to 0, kept when x²+y²+z² ≤
	 * r²) with the player's held material, reports the count, and returns elapsed seconds.
	 */
	public double createHemiSphere(Player p, Location l, int radius) {
		double i = l.getX();
		double j = l.getY();
		double k = l.getZ();
		World world = l.getWorld();
		Material mat = p.getItemInHand().getType();
		if (mat == null) {
			mat = Material.STONE;
		}
		int r = radius;
		int rsquared = r * r;
		int affected = 0;
		long startTime = System.nanoTime();
		for (int x = -r; x < r; x++) {
			for (int y = -r; y < r; y++) {
				for (int z = -r; z < r; z++) {
					if ((x * x) + (y * y) + (z * z) <= rsquared) {
						if (j + y <= j) {
							Location loc = new Location(world, i + x, j + y, k
									+ z);
							loc.getBlock().setType(mat);
							affected++;
						}
					}
				}
			}
		}
		long endTime = System.nanoTime();
		long duration = endTime - startTime;
		double elapsedTime = duration / 1E09;
		p.sendMessage("Replaced " + affected + " blocks in " + elapsedTime
				+ " seconds.");
		return elapsedTime;
	}

	/**
	 * First reports the highest block top in the disc, then fills offsets 0 to height-1 above l
	 * over that disc with the held material. The returned time covers only the fill.
	 */
	public double createCylinder(Player p, Location l, int radius, int height) {
		double i = l.getX();
		double j = l.getY();
		double k = l.getZ();
		World world = l.getWorld();
		int r = radius;
		int rsquared = r * r;
		long sTime = System.nanoTime();
		int highestY = 0;
		for (int x = -r; x < r; x++) {
			for (int z = -r; z < r; z++) {
				if ((x * x) + (z * z) <= rsquared) {
					// getHighestBlockYAt uses only the X and Z of this location, so passing height
					// as Y does not change the result.
					Location loc = new Location(world, i + x, height, k + z);
					if (world.getHighestBlockYAt(loc) > highestY) {
						highestY = world.getHighestBlockYAt(loc);
					}
				}
			}
		}
		p.sendMessage("The highest block in the circular area is at level "
				+ highestY);
		long eTime = System.nanoTime();
		long dur = eTime - sTime;
		double tTime = dur / 1E09;
		p.sendMessage("Went through all top blocks in " + tTime + " seconds.");

		Material mat = p.getItemInHand().getType();
		int affected = 0;
		long startTime = System.nanoTime();
		for (int x = -r; x < r; x++) {
			for (int y = 0; y < height; y++) {
				for (int z = -r; z < r; z++) {
					if ((x * x) + (z * z) <= rsquared) {
						Location loc = new Location(world, i + x, j + y, k + z);
						loc.getBlock().setType(mat);
						affected++;
					}
				}
			}
		}
		long endTime = System.nanoTime();
		long duration = endTime - startTime;
		double elapsedTime = duration / 1E09;
		p.sendMessage("Replaced " + affected + " blocks in " + elapsedTime
				+ " seconds.");
		return elapsedTime;
	}

	/**
	 * Copies the contents of a chest, furnace, dispenser or brewing stand into a new array under
	 * futureLoc; other block types store nothing.
	 */
	public void saveInventory(Block b, Location futureLoc) {
		if (b.getType() == Material.CHEST) {
			Chest chest = (Chest) b.getState();
			// getBlockInventory covers only this chest block, even when it is part of a double
			// chest.
			ItemStack[] old = chest.getBlockInventory()
					.getContents();
			ItemStack[] inv = new ItemStack[old.length];
			// Copy all items from the world inventory into a separate array
			for (int i = 0; i < inv.length; i++) {
				if (old[i] != null) {
					ItemStack newIs = old[i].clone();
					inv[i] = newIs;
				}
			}
			inventoryLocations.put(futureLoc, inv);
		} else if (b.getType() == Material.FURNACE) {
			Furnace furnace = (Furnace) b.getState();
			ItemStack[] old = furnace.getInventory().getContents();
			ItemStack[] inv = new ItemStack[old.length];
			// Copy all items from the world inventory into a separate array
			for (int i = 0; i < inv.length; i++) {
				if (old[i] != null) {
					ItemStack newIs = old[i].clone();
					inv[i] = newIs;
				}
			}
			inventoryLocations.put(futureLoc, inv);
		} else if (b.getType() == Material.DISPENSER) {
			Dispenser dispenser = (Dispenser) b.getState();
			ItemStack[] old = dispenser.getInventory()
					.getContents();
			ItemStack[] inv = new ItemStack[old.length];
			// Copy all items from the world inventory into a separate array
			for (int i = 0; i < inv.length; i++) {
				if (old[i] != null) {
					ItemStack newIs = old[i].clone();
					inv[i] = newIs;
				}
			}
			inventoryLocations.put(futureLoc, inv);
		} else if (b.getType() == Material.BREWING_STAND) {
			BrewingStand stand = (BrewingStand) b.getState();
			ItemStack[] old = stand.getInventory().getContents();
			ItemStack[] inv = new ItemStack[old.length];
			// Copy all items from the world inventory into a separate array
			for (int i = 0; i < inv.length; i++) {
				if (old[i] != null) {
					ItemStack newIs = old[i].clone();
					inv[i] = newIs;
				}
			}
			inventoryLocations.put(futureLoc, inv);
		}
	}

	/**
	 * Opens GravityMachine.logFile in append mode for each call. An empty string writes only a
	 * line break; any other message gets a timestamp and "[LOG]" prefix. An IOException is
	 * reported as a server warning and the message is lost.
	 */
	public void logToFile(String string) {
		PrintWriter writer;
		try {
			writer = new PrintWriter(new FileWriter(GravityMachine.logFile,
					true), true);
			if (string.equals("")) {
				writer.write(System.getProperty("line.separator"));
			} else {
				Date dt = new Date();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = df.format(dt);
				writer.write(time + " [LOG] " + string);
				writer.write(System.getProperty("line.separator"));
			}
			writer.close();
		} catch (IOException e) {
			this.plugin.getServer()
					.getLogger()
					.warning(
							"[GravityMachine] An error occurred while writing to the log!");
		}
	}

	public void setDirectionOfLever(Block lever, BlockFace bf) {
		// 1 == EAST (attached on WEST Block side)
		// 2 == WEST (attached on EAST Block side)
		// 3 == SOUTH (attached on NORTH Block side)
		// 4 == NORTH (attached on SOUTH Block side)

		if (bf == BlockFace.NORTH) {
			// Only the four horizontal faces set data; any other face leaves the lever's data
			// unchanged.
			lever.setData((byte) 4);
		} else if (bf == BlockFace.EAST) {
			lever.setData((byte) 1);
		} else if (bf == BlockFace.SOUTH) {
			lever.setData((byte) 3);
		} else if (bf == BlockFace.WEST) {
			lever.setData((byte) 2);
		}
	}

	/*
	 * 
	 * Getters and Setters
	 */

	public Integer getSoundTask(String s) {
		// Returns 0 when the player has no stored sound task.
		if (playersInSoundLoop.containsKey(s)) {
			return playersInSoundLoop.get(s);
		}
		return 0;
	}

	/**
	 * A null return means nothing was saved for this location, and callers check for it before
	 * restoring.
	 */
	public ItemStack[] getInventoryContents(Location loc) {
		if (inventoryLocations.containsKey(loc)) {
			return inventoryLocations.get(loc);
		}
		return null;
	}

	/**
	 * Returns null for a machine that logBlocksToBeMoved has never recorded.
	 */
	public ArrayList<Block> getBlocksToBeRemoved(Machine m) {
		if (blocksToBeRemoved.containsKey(m)) {
			return blocksToBeRemoved.get(m);
		}
		return null;
	}

	/**
	 * Cancels the task already stored for the location before storing the new one; with none
	 * stored, the id passed to cancelTask is 0.
	 */
	public void setMachineTaskID(Location loc, Integer in) {
		plugin.getServer().getScheduler().cancelTask(getMachineTaskID(loc));
		machineTasks.put(loc, in);
	}

	public Integer getMachineTaskID(Location loc) {
		if (machineTasks.containsKey(loc)) {
			return machineTasks.get(loc);
		}
		return 0;
	}

}
