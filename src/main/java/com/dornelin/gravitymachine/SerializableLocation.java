/*
 * Captures a location as its world's name and x, y, z so it can pass through Java serialization;
 * deserialize looks the world up again by name, and yaw and pitch are not kept.
 */
package com.dornelin.gravitymachine;

import java.io.Serializable;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class SerializableLocation implements Serializable {
	private static final long serialVersionUID = 4286140718459623517L;
	private String world = null;
	private double x = 0;
	private double y = 0;
	private double z = 0;
	
	public SerializableLocation(Location l) {
		this.world = l.getWorld().getName();
		this.x = l.getX();
		this.y = l.getY();
		this.z = l.getZ();
	}
	
	public Location deserialize() {
		return new Location(Bukkit.getWorld(this.world), this.x, this.y, this.z);
	}
}
