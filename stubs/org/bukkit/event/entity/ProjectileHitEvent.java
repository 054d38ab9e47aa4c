// Stand-in for the Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event implements Cancellable {
	private final Projectile entity;
	private final Block hitBlock;
	private final BlockFace hitBlockFace;
	private boolean cancelled;

	/**
	 * Has no hit entity, which Bukkit's event reports through getHitEntity.
	 */
	public ProjectileHitEvent(Projectile entity, Block hitBlock, BlockFace hitBlockFace) {
		this.entity = entity;
		this.hitBlock = hitBlock;
		this.hitBlockFace = hitBlockFace;
	}

	public Projectile getEntity() {
		return entity;
	}

	public Block getHitBlock() {
		return hitBlock;
	}

	public BlockFace getHitBlockFace() {
		return hitBlockFace;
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
