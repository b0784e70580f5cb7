/*
 * Exercises the plugin end to end against the in-process test server. start writes any chosen
 * settings into the data folder, enables the plugin as the console does, and keeps the server,
 * player and world it made. Tests then fire events through the plugin manager, call onCommand
 * directly and advance time by ticking the scheduler. They check the outcome in the world's blocks
 * and entities, the player's received messages, the plugin's static settings and the files under
 * GravityMachine/Data.
 */
package com.dornelin.gravitymachine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.craftbukkit.Main;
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
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GravityMachineTest {
	/**
	 * JUnit makes a new empty folder for each test, so each start writes its data files from
	 * scratch unless a test starts twice.
	 */
	@TempDir
	File plugins;
	Server server;
	GravityMachine plugin;
	Player steve;
	World world;

	// Starts the plugin as the console does; settings, if any, replace those of the jar's config.yml first
	static GravityMachine start(File plugins, String... settings) throws Exception {
		// With no settings nothing is written here, and the plugin lays down the jar's own
		// config.yml, which the first test compares in full.
		if (settings.length > 0) {
			File config = new File(plugins, "GravityMachine/config.yml");
			config.getParentFile().mkdirs();
			String text = new String(Files.readAllBytes(Paths.get(GravityMachineTest.class.getResource("/config.yml").toURI())), StandardCharsets.UTF_8);
			for (String setting : settings) {
				// Each setting replaces the whole line that starts with its key: "machineUses: 3"
				// splits to the key machineUses, so the pattern (?m)^machineUses:.*$ turns that
				// line into machineUses: 3. A key with no such line leaves the text unchanged.
				text = text.replaceAll("(?m)^" + setting.split(":")[0] + ":.*$", setting);
			}
			Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		// Main.enable builds the plugin from the given plugins folder on a new server; the
		// instance start then reads the player and world back off that server.
		return (GravityMachine) Main.enable(new Server(), plugins);
	}

	void start(String... settings) throws Exception {
		plugin = start(plugins, settings);
		// Server, player and world all come from the plugin just started, so a second start in a
		// test replaces them.
		server = plugin.getServer();
		steve = server.getPlayer();
		world = server.getWorld("world");
	}

	<E extends Event> E call(E event) {
		// Handlers may cancel the event in place; returning the same object lets a test assert
		// isCancelled on it.
		server.getPluginManager().callEvent(event);
		return event;
	}

	boolean command(String... args) {
		// Goes straight to onCommand with Steve as sender and gravity as label.
		return plugin.onCommand(steve, new Command("gravity"), "gravity", args);
	}

	String lastReceived() {
		// Throws if Steve has received nothing yet, since the index is then -1.
		return steve.received.get(steve.received.size() - 1);
	}

	Block block(int x, int y, int z) {
		return world.getBlockAt(x, y, z);
	}

	String usesLeft(ItemStack item) {
		// The uses line is the lore's second entry, as in the lore built by
		// placingBuildsTheMachineWithTheUsesOfItsItem.
		return item.getItemMeta().getLore().get(1);
	}

	// Gives Steve a Gravity Machine and places it at 0 64 0: it leaves his hand
	void placeMachine() {
		command("give");
		call(new BlockPlaceEvent(block(0, 64, 0), steve));
		// Emptying slot 0 makes getItemInHand return an AIR stack, so later steps do not see the
		// item still held.
		steve.setItemInHand(null);
	}

	PlayerInteractEvent use(Block lever) {
		return call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, lever));
	}

	void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			// One scheduler tick per pass, so tick(10) runs ten ticks in order.
			server.getScheduler().tick();
		}
	}

	@Test
	void enableWritesTheDataFilesAndReadsTheSettings() throws Exception {
		start();
		File folder = new File(plugins, "GravityMachine");
		assertEquals(new String(Files.readAllBytes(Paths.get(getClass().getResource("/config.yml").toURI()))),
				new String(Files.readAllBytes(new File(folder, "config.yml").toPath())));
		// Both data files exist straight after the first enable, before any machine is placed.
		assertTrue(new File(folder, "Data/machines.yml").isFile());
		assertTrue(new File(folder, "Data/data.log").isFile());
		assertEquals("§6Gravity Machine", server.getRecipes().get(0).getResult().getItemMeta().getDisplayName());
		assertEquals("The ground rises beneath you!", GravityMachine.gravityMessage);

		// An unreadable machines file leaves no machines, as a new one does
		Files.write(new File(folder, "Data/machines.yml").toPath(), "not a map".getBytes(StandardCharsets.UTF_8));
		// Starting again in the same folder rewrites config.yml with the two settings and reads
		// the unreadable machines file back.
		start("heightOfLevitatation: 4", "usePermissions: true");
		assertEquals(4, GravityMachine.heightOfLevitatation);
		assertTrue(GravityMachine.usePerms);
		assertTrue(plugin.alisten.allMachines.isEmpty());
	}

	@Test
	void commandsListGiveAndTest() throws Exception {
		start();
		assertTrue(command("list"));
		assertEquals("There are §60§f gravity machines registered.", lastReceived());
		command("give");
		ItemStack given = steve.getItemInHand();
		assertEquals(Material.BEACON, given.getType());
		assertEquals("§6Gravity Machine", given.getItemMeta().getDisplayName());
		assertEquals("§7Uses left: §a1", usesLeft(given));
		command("test");
		// The test command gives the sound twice, first as a raw packet through the player's
		// connection and then through playSound, so the packet is the second-to-last entry.
		assertTrue(steve.received.get(steve.received.size() - 2).startsWith("packet Packet62NamedSoundEffect ambient.cave.cave12 at 0.0 64.0 5.0"));
		assertTrue(lastReceived().startsWith("sound AMBIENCE_CAVE"));
		// With no subcommand onCommand returns false.
		assertFalse(command());

		steve.setOp(false);
		command("give");
		assertEquals("§cYou are not authorized to do that.", lastReceived());
		// Slot 1 stays empty: the refused give handed out nothing.
		assertEquals(null, steve.getInventory().getItem(1));
	}

	@Test
	void craftingAndGivingNeedThePermissionWhenPermissionsAreUsed() throws Exception {
		start("usePermissions: true");
		steve.setOp(false);
		command("give");
		assertEquals("§cYou are not authorized to do that.", lastReceived());
		// Not being op, Steve needs the gravitymachine.give node once permissions are on.
		steve.addPermission("gravitymachine.give");
		command("give");
		assertEquals(Material.BEACON, steve.getItemInHand().getType());
		// Crafting the recipe's result is refused until gravitymachine.create is granted; the
		// event reads as cancelled once its result is set to DENY.
		assertTrue(call(new CraftItemEvent(server.getRecipes().get(0).getResult(), steve)).isCancelled());
		assertEquals("§cYou are not authorized to create gravity machines.", lastReceived());
		steve.addPermission("gravitymachine.create");
		assertFalse(call(new CraftItemEvent(server.getRecipes().get(0).getResult(), steve)).isCancelled());
	}

	@Test
	void placingBuildsTheMachineWithTheUsesOfItsItem() throws Exception {
		start("machineUses: 3");
		// A clone of the plugin's item with one use left in its lore, so the machine's count must
		// come from the item and not from machineUses.
		ItemStack item = GravityMachine.gravityMachineItem.clone();
		ItemMeta im = item.getItemMeta();
		im.setLore(java.util.Arrays.asList("", "§7Uses left: §a1"));
		item.setItemMeta(im);
		steve.setItemInHand(item);
		call(new BlockPlaceEvent(block(0, 64, 0), steve));
		assertEquals(Material.ENDER_STONE, block(0, 64, 0).getType());
		assertEquals(Material.BEACON, block(0, 65, 0).getType());
		assertEquals(Material.LEVER, block(0, 64, -1).getType());
		// Data 4 goes with the lever north of the base, at z - 1; compare data 1 when it sits
		// east.
		assertEquals(4, block(0, 64, -1).getData());
		Machine m = plugin.alisten.allMachines.get(0);
		// With machineUses 3 and one use left on the item, timesUsed is 3 - 1 = 2.
		assertEquals(2, m.timesUsed);
		assertEquals(block(0, 64, -1).getLocation(), m.leverLoc.deserialize());

		// The flat terrain is stone up to y 63, so a machine at y 62 is buried and placement is
		// refused.
		assertTrue(call(new BlockPlaceEvent(block(5, 62, 5), steve)).isCancelled());
		assertEquals("§cThe gravity machine cannot be set up here. The area is not clear.", lastReceived());
		assertEquals(1, plugin.alisten.allMachines.size());
	}

	@Test
	void usingLiftsTheLandAndSetsEveryoneDownOnIt() throws Exception {
		start();
		// A chest below the surface holding a blaze rod, to check that moved blocks keep their
		// contents.
		block(3, 63, 3).setType(Material.CHEST);
		block(3, 63, 3).getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
		// Entities join the world when made: near stands within the lifted area, far stands 40
		// blocks out on both axes.
		Entity near = new Entity(new Location(world, 3.5, 64, 0.5));
		Entity far = new Entity(new Location(world, 40, 64, 40));
		placeMachine();
		use(block(0, 64, -1));
		// While the lift is pending, the player and nearby entities are held at y 90000.
		assertEquals(90000, steve.getLocation().getY());
		assertEquals(90000, near.getLocation().getY());
		assertTrue(use(block(0, 64, -1)).isCancelled());
		assertEquals("§7This machine is already in progress.", lastReceived());

		// After ten ticks the land has risen ten blocks: stone from y 54 now sits at y 64 and the
		// chest at 3 63 3 is at 3 73 3. Column 10 0 was not lifted, so its y 73 is still air.
		tick(10);
		assertEquals(Material.AIR, block(0, 54, 0).getType());
		assertEquals(Material.STONE, block(0, 64, 0).getType());
		assertEquals(Material.AIR, block(10, 73, 0).getType());
		assertEquals(Material.BLAZE_ROD, block(3, 73, 3).getInventory().getItem(0).getType());
		// Steve and near come down ten blocks above where they stood, 64 + 10 = 74, while far is
		// not moved.
		assertEquals(new Location(world, 0.5, 74, 5.5), steve.getLocation());
		assertEquals(new Location(world, 3.5, 74, 0.5), near.getLocation());
		assertEquals(new Location(world, 40, 64, 40), far.getLocation());
		// Used machineUses times: the machine is gone
		assertEquals(Material.AIR, block(0, 74, 0).getType());
		assertEquals(Material.AIR, block(0, 75, 0).getType());
		assertEquals(Material.AIR, block(0, 74, -1).getType());
		assertTrue(plugin.alisten.allMachines.isEmpty());
		assertEquals("§7The gravity machine crumbles to dust.", lastReceived());
		List<String> log = Files.readAllLines(new File(plugins, "GravityMachine/Data/data.log").toPath());
		// The first log line records who turned the machine on and where; the third counts the two
		// teleported entities, Steve and near.
		assertTrue(log.get(0).endsWith("Steve turned on a Gravity Machine in world \"world\" at Location: 0,63,0"));
		assertTrue(log.get(2).endsWith("Teleported 2 entities to the new block locations."));
	}

	@Test
	void breakingTheBaseDropsTheMachineAndItsBeaconCannotBeBroken() throws Exception {
		start();
		placeMachine();
		// Breaking the beacon on top is refused, and it stays in place.
		assertTrue(call(new BlockBreakEvent(block(0, 65, 0), steve)).isCancelled());
		assertEquals("§cYou must break the body of the machine", lastReceived());
		assertEquals(Material.BEACON, block(0, 65, 0).getType());

		// Breaking the base removes base, beacon and lever together and drops the machine item.
		call(new BlockBreakEvent(block(0, 64, 0), steve));
		assertEquals(Material.AIR, block(0, 64, 0).getType());
		assertEquals(Material.AIR, block(0, 65, 0).getType());
		assertEquals(Material.AIR, block(0, 64, -1).getType());
		assertTrue(plugin.alisten.allMachines.isEmpty());
		// Index 0 is Steve, who joined the world when made; the dropped item is the next entity.
		Item dropped = (Item) world.getEntities().get(1);
		assertEquals("§6Gravity Machine", dropped.getItemStack().getItemMeta().getDisplayName());
		// An unused machine drops with its one use still left.
		assertEquals("§7Uses left: §a1", usesLeft(dropped.getItemStack()));
	}

	@Test
	void damageIsCancelledWhileHeldAboveAndWaterDoesNotFlowIntoLevers() throws Exception {
		start();
		placeMachine();
		// Water flowing into the lever's block is stopped, while flow into another block is let
		// through.
		assertTrue(call(new BlockFromToEvent(block(0, 64, -1))).isCancelled());
		assertFalse(call(new BlockFromToEvent(block(1, 64, 1))).isCancelled());
		use(block(0, 64, -1));
		// Damage is cancelled while Steve hangs at y 90000 and allowed again after 40 ticks, once
		// he is set down.
		assertTrue(call(new EntityDamageEvent(steve)).isCancelled());
		tick(40);
		assertFalse(call(new EntityDamageEvent(steve)).isCancelled());
	}

	@Test
	void hemisphereAndCylinderAreFilledWithTheHeldMaterial() throws Exception {
		start();
		steve.setItemInHand(new ItemStack(Material.SAND));
		// Hemisphere of radius 2 around 0 100 0 from the sand in hand; the asserts show its lower
		// part filled down to y 98, with nothing at y 101.
		plugin.alisten.createHemiSphere(steve, new Location(world, 0, 100, 0), 2);
		assertTrue(lastReceived().startsWith("Replaced 21 blocks"));
		assertEquals(Material.SAND, block(-2, 100, 0).getType());
		assertEquals(Material.SAND, block(0, 98, 0).getType());
		assertEquals(Material.AIR, block(0, 101, 0).getType());
		assertEquals(Material.AIR, block(2, 100, 0).getType());

		plugin.alisten.createCylinder(steve, new Location(world, 20, 100, 20), 2, 3);
		// The terrain is stone up to y 63, so the highest block reported is 64; that message comes
		// three before the last.
		assertEquals("The highest block in the circular area is at level 64", steve.received.get(steve.received.size() - 3));
		assertTrue(lastReceived().startsWith("Replaced 33 blocks"));
		// A cylinder of height 3 from y 100 fills y 100 to 102 and leaves 103 as air.
		assertEquals(Material.SAND, block(20, 102, 20).getType());
		assertEquals(Material.AIR, block(20, 103, 20).getType());
	}

	@Test
	void theLeverGoesOnTheNextFreeSideAndFacesAwayFromTheBase() throws Exception {
		start();
		// Blocking the north side makes the lever go east, at 1 64 0 with data 1.
		block(0, 64, -1).setType(Material.STONE);
		placeMachine();
		assertEquals(Material.LEVER, block(1, 64, 0).getType());
		assertEquals(1, block(1, 64, 0).getData());
		use(block(1, 64, 0));
		List<String> log = Files.readAllLines(new File(plugins, "GravityMachine/Data/data.log").toPath());
		// Using the east lever logs the same location as the north one, 0,63,0.
		assertTrue(log.get(0).endsWith("at Location: 0,63,0"));
	}

	@Test
	void furnacesDispensersAndBrewingStandsKeepTheirContents() throws Exception {
		start();
		// Each container gets one ghast tear and sits at x 2 to 4, y 64, z 2, inside the lifted
		// area; after ten ticks each is found ten blocks higher with its item.
		Material[] containers = { Material.FURNACE, Material.DISPENSER, Material.BREWING_STAND };
		for (int i = 0; i < containers.length; i++) {
			block(i + 2, 64, 2).setType(containers[i]);
			block(i + 2, 64, 2).getInventory().addItem(new ItemStack(Material.GHAST_TEAR));
		}
		placeMachine();
		use(block(0, 64, -1));
		tick(10);
		for (int i = 0; i < containers.length; i++) {
			assertEquals(containers[i], block(i + 2, 74, 2).getType());
			assertEquals(Material.GHAST_TEAR, block(i + 2, 74, 2).getInventory().getItem(0).getType());
		}
	}

	@Test
	void giveHandsOutAllTheUsesAfterAUsedMachineIsBroken() throws Exception {
		// With machineUses 3, one use leaves 3 - 1 = 2 on the item dropped when the raised base at
		// 0 74 0 is broken, while a new give hands out the full 3.
		start("machineUses: 3");
		placeMachine();
		use(block(0, 64, -1));
		tick(40);
		call(new BlockBreakEvent(block(0, 74, 0), steve));
		assertEquals("§7Uses left: §a2", usesLeft(((Item) world.getEntities().get(1)).getItemStack()));
		command("give");
		assertEquals("§7Uses left: §a3", usesLeft(steve.getItemInHand()));
	}
}
