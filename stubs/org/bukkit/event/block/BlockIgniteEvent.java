// Stand-in for the Paper API, not the real one.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockIgniteEvent extends Event implements Cancellable {
	private final Block block;
	private final IgniteCause cause;
	private final Entity ignitingEntity;
	private boolean cancelled;

	public BlockIgniteEvent(Block block, IgniteCause cause, Entity ignitingEntity) {
		this.block = block;
		this.cause = cause;
		this.ignitingEntity = ignitingEntity;
	}

	public Block getBlock() {
		return block;
	}

	public IgniteCause getCause() {
		return cause;
	}

	public Entity getIgnitingEntity() {
		return ignitingEntity;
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
	 * Only five of Bukkit's ignite causes; the real enum also has LIGHTNING, ARROW and
	 * ENDER_CRYSTAL.
	 */
	public enum IgniteCause {
		EXPLOSION, FIREBALL, FLINT_AND_STEEL, LAVA, SPREAD
	}
}
