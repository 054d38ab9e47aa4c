// Stand-in for the Paper API, not the real one.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity {
	String getName();

	PlayerInventory getInventory();
}
