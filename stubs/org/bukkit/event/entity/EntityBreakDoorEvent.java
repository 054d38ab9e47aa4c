// Stand-in for the Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

/** A door broken by a mob, which reaches EntityChangeBlockEvent handlers too, turning the door to air. */
public class EntityBreakDoorEvent extends EntityChangeBlockEvent {
	public EntityBreakDoorEvent(LivingEntity entity, Block block) {
		super(entity, block, Material.AIR);
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) super.getEntity();
	}
}
