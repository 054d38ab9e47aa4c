// Stand-in for the Paper API, not the real one.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
	Player getKiller();

	EntityEquipment getEquipment();
}
