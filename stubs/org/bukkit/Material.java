// Stand-in for the Paper API, not the real one.
package org.bukkit;

/**
 * Holds far fewer constants than Bukkit's Material.
 */
public enum Material {
	AIR(64), DIRT(64), STONE(64), FARMLAND(64), FIRE(64), SOUL_FIRE(64), OAK_DOOR(64), OAK_PRESSURE_PLATE(64),
	STONE_PRESSURE_PLATE(64), LIGHT_WEIGHTED_PRESSURE_PLATE(64), HEAVY_WEIGHTED_PRESSURE_PLATE(64), ROTTEN_FLESH(64),
	BONE(64), ARROW(64), GUNPOWDER(64), IRON_INGOT(64), EMERALD(64), ENDER_PEARL(16), IRON_SWORD(1), IRON_HELMET(1);

	private final int maxStackSize;

	Material(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}
}
