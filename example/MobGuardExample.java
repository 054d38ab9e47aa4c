import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

import standin.StandInEntity;
import standin.StandInServer;
import standin.StandInWorld;

/**
 * Does a Paper server's part for MobGuard: loads it into the server folder given as the argument (its config.yml
 * lands in plugins/MobGuard/ there, and an edited one is used on the next run), fires a few events and prints what
 * MobGuard did to each.
 */
public class MobGuardExample {
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"));
		server.enablePlugin();
		World world = new StandInWorld("world", World.Environment.NORMAL, -64, 320);
		Location spot = new Location(world, 0, 64, 0);

		List<Block> blocks = new ArrayList<>(List.of(world.getBlockAt(1, 64, 0), world.getBlockAt(0, 63, 0)));
		EntityExplodeEvent explosion = server
				.fire(new EntityExplodeEvent(StandInEntity.spawn(EntityType.CREEPER, spot), blocks));
		System.out.println("Creeper explosion: " + explosion.blockList().size() + " of 2 blocks broken");

		CreatureSpawnEvent spawn = server.fire(new CreatureSpawnEvent(StandInEntity.spawn(EntityType.ZOMBIE, spot),
				CreatureSpawnEvent.SpawnReason.NATURAL));
		System.out.println("Natural zombie spawn: " + (spawn.isCancelled() ? "blocked" : "allowed"));

		EntityDamageEvent damage = server.fire(new EntityDamageEvent(StandInEntity.spawn(EntityType.ITEM, spot),
				EntityDamageEvent.DamageCause.ENTITY_EXPLOSION));
		System.out.println("Dropped item hit by an explosion: " + (damage.isCancelled() ? "unharmed" : "damaged"));

		server.disablePlugin();
	}
}
