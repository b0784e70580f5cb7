/*
 * Captures a block's location, material id and data byte when it is built so they can be read back
 * later; only the location can be changed afterwards.
 */
package com.dornelin.gravitymachine;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class CustomBlock {

	private Location location = null;
	private int materialId = 0;
	private byte data = 0;
	
	public CustomBlock(Block b) {
		this.location = b.getLocation();
		this.materialId = b.getTypeId();
		this.data = b.getData(); 
	}
	
	public CustomBlock(CustomBlock cb) {
		this.location = cb.getLocation();
		this.materialId = cb.getMaterialId();
		this.data = cb.getData();
	}
	
	public Location getLocation() { 
		return this.location; 
	}
	
	public int getMaterialId() { 
		return this.materialId; 
	}
	
	public byte getData() { 
		return this.data; 
	}
	
	/**
	 * Copies the argument, not the object it is called on.
	 */
	public CustomBlock clone(CustomBlock toClone) {
		CustomBlock cb = new CustomBlock(toClone);
		
		return cb;
	}
	
	public void setLocation(Location l) {
		this.location = l; 
	}
}
