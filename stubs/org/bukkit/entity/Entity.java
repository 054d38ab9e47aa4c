// Stand-in for the Paper API, not the real one.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {
	EntityType getType();

	Location getLocation();

	void remove();

	void setFireTicks(int ticks);

	UUID getUniqueId();

	PersistentDataContainer getPersistentDataContainer();
}
