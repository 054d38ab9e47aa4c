// Stand-in for a Paper server's worlds, blocks and chunks, not the real ones: a world keeps the blocks set in it.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

public class StandInWorld implements World {
	private final String name;
	private final Environment environment;
	private final int minHeight;
	private final int maxHeight;
	private final Map<List<Integer>, Material> blocks = new HashMap<>();

	public StandInWorld(String name, Environment environment, int minHeight, int maxHeight) {
		this.name = name;
		this.environment = environment;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getMinHeight() {
		return minHeight;
	}

	@Override
	public int getMaxHeight() {
		return maxHeight;
	}

	@Override
	public Environment getEnvironment() {
		return environment;
	}

	@Override
	public Block getBlockAt(int x, int y, int z) {
		return new StandInBlock(this, x, y, z);
	}

	/** A place in the world; its type is what the world keeps there, air until set. */
	public record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
		@Override
		public Material getType() {
			return world.blocks.getOrDefault(List.of(x, y, z), Material.AIR);
		}

		@Override
		public void setType(Material type) {
			world.blocks.put(List.of(x, y, z), type);
		}

		@Override
		public Block getRelative(int modX, int modY, int modZ) {
			return new StandInBlock(world, x + modX, y + modY, z + modZ);
		}

		@Override
		public Block getRelative(BlockFace face) {
			return getRelative(face.getModX(), face.getModY(), face.getModZ());
		}

		@Override
		public Location getLocation() {
			return new Location(world, x, y, z);
		}
	}

	/** A chunk holding the given entities; a removed entity is no longer in it. */
	public record StandInChunk(List<StandInEntity> entities) implements Chunk {
		@Override
		public Entity[] getEntities() {
			return entities.stream().filter(entity -> !entity.isRemoved()).toArray(Entity[]::new);
		}
	}
}
