// Stand-in for the Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Bukkit's extends EntityTargetEvent with a target reason; this has neither.
 */
public class EntityTargetLivingEntityEvent extends Event implements Cancellable {
	private final Entity entity;
	private final LivingEntity target;
	private boolean cancelled;

	public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) {
		this.entity = entity;
		this.target = target;
	}

	public Entity getEntity() {
		return entity;
	}

	public LivingEntity getTarget() {
		return target;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
