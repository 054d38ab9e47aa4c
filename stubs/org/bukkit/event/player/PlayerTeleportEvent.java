// Stand-in for the Paper API, not the real one.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerTeleportEvent extends Event implements Cancellable {
	private final Player player;
	private final Location from;
	private final Location to;
	private final TeleportCause cause;
	private boolean cancelled;

	public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
		this.player = player;
		this.from = from;
		this.to = to;
		this.cause = cause;
	}

	public Player getPlayer() {
		return player;
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}

	public TeleportCause getCause() {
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

	/**
	 * Three of Bukkit's teleport causes; the real enum has more, such as NETHER_PORTAL.
	 */
	public enum TeleportCause {
		ENDER_PEARL, COMMAND, PLUGIN
	}
}
