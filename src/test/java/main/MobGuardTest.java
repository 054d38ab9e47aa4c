package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInEntity;
import standin.StandInServer;
import standin.StandInWorld;

class MobGuardTest {
	@TempDir
	File serverFolder;
	private final Logger logger = Logger.getLogger("MobGuard");
	private final List<String> log = new ArrayList<>();
	private final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord entry) {
			log.add(entry.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	private final World world = new StandInWorld("world", World.Environment.NORMAL, -64, 320);
	private StandInServer server;

	@BeforeEach
	void listen() {
		logger.addHandler(logHandler);
	}

	@AfterEach
	void stop() {
		logger.removeHandler(logHandler);
		if (server != null)
			server.disablePlugin();
	}

	/** Writes config.yml (none when null) and enables MobGuard through plugin.yml, as a Paper server would. */
	private void enable(String config) throws Exception {
		stop();
		logger.addHandler(logHandler);
		File file = new File(serverFolder, "plugins/MobGuard/config.yml");
		if (config != null) {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), config);
		}
		server = new StandInServer(serverFolder);
		server.enablePlugin();
	}

	private static <T extends StandInEntity> T mob(EntityType type, World in, int y) {
		return StandInEntity.spawn(type, new Location(in, 0, y, 0));
	}

	private <T extends StandInEntity> T mob(EntityType type) {
		return mob(type, world, 64);
	}

	private List<Block> blocks() {
		return new ArrayList<>(List.of(world.getBlockAt(1, 64, 0), world.getBlockAt(0, 63, 0)));
	}

	@Test
	void enableWritesConfigOnceKeepsEditsAndLoadsThem() throws Exception {
		enable(null);
		File file = new File(serverFolder, "plugins/MobGuard/config.yml");
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(file.toPath()));
		assertEquals(1, server.pendingTasks());
		assertTrue(server.fire(new EntityExplodeEvent(mob(EntityType.CREEPER), blocks())).blockList().isEmpty());

		String edited = Files.readString(file.toPath()).replace("block-creeper-explosions: true",
				"block-creeper-explosions: false").replace("blocked-shooters: []", "blocked-shooters: [NOT_A_MOB]");
		Files.writeString(file.toPath(), edited);
		enable(null);
		assertEquals(edited, Files.readString(file.toPath()));
		assertEquals(2, server.fire(new EntityExplodeEvent(mob(EntityType.CREEPER), blocks())).blockList().size());
		assertTrue(log.contains("Unknown EntityType in config: NOT_A_MOB"));
	}
}
