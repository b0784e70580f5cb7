/*
 * Orders blocks by ascending Y, so a block at height 3 sorts before one at height 7.
 */
package com.dornelin.gravitymachine;

import java.util.Comparator;

import org.bukkit.block.Block;

public class BlockHeightLowestToHighest implements Comparator<Block> {
	@Override
	public int compare(Block o1, Block o2) {
		return new Integer(o1.getY()).compareTo(Integer.valueOf(o2.getY()) );
	}
}
