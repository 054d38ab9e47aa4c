// Stand-in for the Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Creeper;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Paper's event, this stub holds no lightning strike and no handler list.
 */
public class CreeperPowerEvent extends Event implements Cancellable {
	private final Creeper entity;
	private final PowerCause cause;
	private boolean cancelled;

	public CreeperPowerEvent(Creeper entity, PowerCause cause) {
		this.entity = entity;
		this.cause = cause;
	}

	public Creeper getEntity() {
		return entity;
	}

	public PowerCause getCause() {
		return cause;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public enum PowerCause {
		LIGHTNING, SET_ON, SET_OFF
	}
}
