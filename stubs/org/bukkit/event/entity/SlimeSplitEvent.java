// Stand-in for the Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Slime;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class SlimeSplitEvent extends Event implements Cancellable {
	private final Slime entity;
	private boolean cancelled;

	/**
	 * Lacks Bukkit's changeable split count.
	 */
	public SlimeSplitEvent(Slime entity) {
		this.entity = entity;
	}

	public Slime getEntity() {
		return entity;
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
