// Stand-in for the Paper API, not the real one.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * Takes the world on its own, whereas Paper's event reads it from the chunk.
 */
public class ChunkLoadEvent extends Event {
	private final World world;
	private final Chunk chunk;
	private final boolean newChunk;

	public ChunkLoadEvent(World world, Chunk chunk, boolean newChunk) {
		this.world = world;
		this.chunk = chunk;
		this.newChunk = newChunk;
	}

	public World getWorld() {
		return world;
	}

	public Chunk getChunk() {
		return chunk;
	}

	public boolean isNewChunk() {
		return newChunk;
	}
}
