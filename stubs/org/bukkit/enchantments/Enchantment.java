// Stand-in for the Paper API, not the real one.
package org.bukkit.enchantments;

public abstract class Enchantment {
	public static final Enchantment LOOTING = new Enchantment() {
	};
}
