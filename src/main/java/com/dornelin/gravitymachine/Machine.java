/*
 * Holds one machine's base, beacon and lever positions and its use counters; instances are saved
 * with Java object serialization.
 */
package com.dornelin.gravitymachine;

import java.io.Serializable;

public class Machine implements Serializable {
	/**
	 * Changing this makes machine files saved earlier fail to load.
	 */
	private static final long serialVersionUID = 1235046487997062300L;
	public SerializableLocation baseLoc = null;
	public SerializableLocation beaconLoc = null;
	public SerializableLocation leverLoc = null;
	public int topHeightOfArea = 0;
	public int timesUsed = 0;
	public boolean inProgress = false;
	
	public Machine(SerializableLocation basel, SerializableLocation beaconL, SerializableLocation leverl) {
		baseLoc = basel;
		beaconLoc = beaconL;
		leverLoc = leverl;
	}
}
