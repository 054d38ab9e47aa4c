// Stand-in for the Paper API, not the real one.
package org.bukkit.event.raid;

import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class RaidTriggerEvent extends Event implements Cancellable {
	private final World world;
	private boolean cancelled;

	/**
	 * Carries no raid or player, unlike Bukkit's event.
	 */
	public RaidTriggerEvent(World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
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
