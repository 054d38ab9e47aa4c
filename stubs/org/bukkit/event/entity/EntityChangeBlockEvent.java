// Stand-in for the Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityChangeBlockEvent extends Event implements Cancellable {
	private final Entity entity;
	private final Block block;
	private final Material to;
	private boolean cancelled;

	/**
	 * Bukkit's constructor takes BlockData instead, and getTo reads that data's material.
	 */
	public EntityChangeBlockEvent(Entity entity, Block block, Material to) {
		this.entity = entity;
		this.block = block;
		this.to = to;
	}

	public Entity getEntity() {
		return entity;
	}

	public Block getBlock() {
		return block;
	}

	public Material getTo() {
		return to;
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
