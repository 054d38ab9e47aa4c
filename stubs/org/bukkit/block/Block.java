// Stand-in for the Paper API, not the real one.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
	Material getType();

	void setType(Material type);

	Block getRelative(int modX, int modY, int modZ);

	Block getRelative(BlockFace face);

	Location getLocation();
}
