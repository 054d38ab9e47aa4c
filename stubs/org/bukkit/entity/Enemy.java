// Stand-in for the Paper API, not the real one.
package org.bukkit.entity;

/** Marks a hostile mob. */
public interface Enemy {
}
