package com.dornelin.gravitymachine;

import java.util.Comparator;

import org.bukkit.block.Block;

/**
 * Sorts blocks by descending Y, highest first; o2 and o1 are swapped in the compare to reverse the
 * natural order.
 */
public class BlockHeightHighestToLowest implements Comparator<Block> {
	@Override
	public int compare(Block o1, Block o2) {  					//Break down: Create new Integer type with the value of the block height. We use the compareTo method to compare it to the value of another Integer which is created on the spot the same way.
																//The compareTo method will either return 0 if they are the same number, -1 if the first number is smaller, or 1 if the first number is bigger.	
		return new Integer(o2.getY()).compareTo(Integer.valueOf(o1.getY()) );
	}
}
