/*
 * Places one machine and disables the plugin so it writes Data/machines.yml. Reads that file back
 * through loadHashMapFrom to check that the machine's base, beacon and lever locations were kept.
 */
package com.dornelin.gravitymachine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// In a class of its own: onDisable clears the plugin's static fields, which the server's next load makes anew
class SaveMachinesTest {
	@TempDir
	File plugins;

	@Test
	void disableWritesTheMachinesThatTheNextStartReads() throws Exception {
		GravityMachine plugin = GravityMachineTest.start(plugins);
		World world = plugin.getServer().getWorld("world");
		Player steve = plugin.getServer().getPlayer();
		plugin.onCommand(steve, new Command("gravity"), "gravity", new String[] { "give" });
		plugin.getServer().getPluginManager().callEvent(new BlockPlaceEvent(world.getBlockAt(0, 64, 0), steve));
		// The save happens here, and afterwards the plugin is used only to read the file back.
		plugin.onDisable();

		HashMap<String, ArrayList<Machine>> saved = plugin.loadHashMapFrom(new File(plugins, "GravityMachine/Data/machines.yml"));
		// Machines are stored under the key load; the one placed is the first entry, with its base
		// at 0 64 0, beacon above and lever on its north side.
		Machine m = saved.get("load").get(0);
		assertEquals(world.getBlockAt(0, 64, 0).getLocation(), m.baseLoc.deserialize());
		assertEquals(world.getBlockAt(0, 65, 0).getLocation(), m.beaconLoc.deserialize());
		assertEquals(world.getBlockAt(0, 64, -1).getLocation(), m.leverLoc.deserialize());
	}
}
