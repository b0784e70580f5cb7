/*
 * Records an entity's location and unique id so the live entity can later be found again by id.
 */
package com.dornelin.gravitymachine;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class CustomEntity {
	
	private Location location = null;
	private UUID uniqueId = null;
	
	public CustomEntity(Entity e) {
		this.location = e.getLocation();
		this.uniqueId = e.getUniqueId();
	}
	
	public Location getLocation() { 
		return this.location; 
	}
	
	public UUID getUniqueId() { 
		return this.uniqueId; 
	}
	
	/**
	 * Scans the stored world's entities for a matching id and returns null when none matches.
	 */
	public Entity getEntity(CustomEntity ce) {
		for(Entity e : ce.getLocation().getWorld().getEntities()) {
			if(e.getUniqueId().equals(ce.getUniqueId())) return e;
		}
		return null;
	}
}
