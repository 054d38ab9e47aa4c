// Stand-in for the Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {
	private final LivingEntity entity;
	private final SpawnReason spawnReason;
	private boolean cancelled;

	public CreatureSpawnEvent(LivingEntity entity, SpawnReason spawnReason) {
		this.entity = entity;
		this.spawnReason = spawnReason;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	public SpawnReason getSpawnReason() {
		return spawnReason;
	}

	public EntityType getEntityType() {
		return entity.getType();
	}

	public Location getLocation() {
		return entity.getLocation();
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	/**
	 * A subset of Bukkit's spawn reasons; the real enum has more, such as LIGHTNING, JOCKEY and
	 * BUILD_IRONGOLEM.
	 */
	public enum SpawnReason {
		NATURAL, SPAWNER, TRIAL_SPAWNER, OMINOUS_ITEM_SPAWNER, EGG, DISPENSE_EGG, SPAWNER_EGG, COMMAND,
		CUSTOM, PATROL, RAID, REINFORCEMENTS, NETHER_PORTAL, VILLAGE_INVASION,
		VILLAGE_DEFENSE, SLIME_SPLIT, DEFAULT, BREEDING
	}
}
