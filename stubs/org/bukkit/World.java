// Stand-in for the Paper API, not the real one.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	String getName();

	int getMinHeight();

	int getMaxHeight();

	Environment getEnvironment();

	/** What Location.getBlock reads the world's blocks through. */
	Block getBlockAt(int x, int y, int z);

	enum Environment {
		NORMAL, NETHER, THE_END, CUSTOM
	}
}
