// Stands in for the MCStats usage-statistics client, whose service can't be reached: it sends nothing.
package com.dornelin.gravitymachine;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public boolean start() {
		return false;
	}
}
