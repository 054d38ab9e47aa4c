package main;

import static org.bukkit.entity.EntityType.*;
import static org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockIgniteEvent.IgniteCause;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.CreeperPowerEvent;
import org.bukkit.event.entity.EntityBreakDoorEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.entity.SlimeSplitEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.raid.RaidTriggerEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInEntity;
import standin.StandInEntity.Living;
import standin.StandInEntity.PlayerEntity;
import standin.StandInEntity.ProjectileEntity;
import standin.StandInServer;
import standin.StandInWorld;

class MobGuardTest {
	/**
	 * JUnit gives each test a new empty folder, so the first enable in a test finds no config.yml
	 * unless that test wrote one; later enable calls in the same test share the folder and
	 * whatever file is in it.
	 */
	@TempDir
	File serverFolder;
	/**
	 * Messages are only caught if the plugin logs through the logger with this exact name; several
	 * tests assert on whole message strings collected from it.
	 */
	private final Logger logger = Logger.getLogger("MobGuard");
	private final List<String> log = new ArrayList<>();
	private final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord entry) {
			// Stores the raw message without level or parameter formatting, so log.contains
			// compares against the exact text passed to the logger.
			log.add(entry.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	/**
	 * Overworld from y -64 to 320; the height-window test traces its numbers against these bounds.
	 */
	private final World world = new StandInWorld("world", World.Environment.NORMAL, -64, 320);
	/**
	 * Start and end points shared by every teleport event; their values only need to be different
	 * places.
	 */
	private final Location from = new Location(world, 0, 64, 0);
	private final Location to = new Location(world, 9, 64, 9);
	private StandInServer server;
	private MobGuard plugin;

	@BeforeEach
	void listen() {
		logger.addHandler(logHandler);
	}

	@AfterEach
	void stop() {
		logger.removeHandler(logHandler);
		// Runs after failed tests too, so no enabled plugin leaks into the next test.
		disable();
	}

	private void disable() {
		// server is null when a test never enabled the plugin or has already disabled it itself.
		if (server != null)
			server.disablePlugin();
		server = null;
	}

	/** Writes config.yml (none when null) and enables MobGuard through plugin.yml, as a Paper server would. */
	private void enable(String config) throws Exception {
		// Disabling first is what lets a test call enable a second time to load a different
		// config.
		disable();
		File file = new File(serverFolder, "plugins/MobGuard/config.yml");
		// With null nothing is written: in a fresh folder the plugin is left to create its own
		// file, and on a later enable a file the test edited is kept as it is.
		if (config != null) {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), config);
		}
		// Built after the file is written, so the config is already on disk when the plugin is
		// enabled.
		server = new StandInServer(serverFolder);
		plugin = (MobGuard) server.enablePlugin();
	}

	private static <T extends StandInEntity> T spawn(EntityType type, World in, int y) {
		return StandInEntity.spawn(type, new Location(in, 0, y, 0));
	}

	private <T extends StandInEntity> T spawn(EntityType type) {
		return spawn(type, world, 64);
	}

	/**
	 * The shooter lets tests tell apart, for example, a blaze's small fireball from one shot by a
	 * skeleton.
	 */
	private ProjectileEntity shot(EntityType type, EntityType shooter) {
		ProjectileEntity projectile = spawn(type);
		projectile.setShooter(spawn(shooter));
		return projectile;
	}

	private boolean cancelled(Event event) {
		// fire returns the same event after listeners ran; this only works for Cancellable events,
		// any other throws ClassCastException.
		return ((Cancellable) server.fire(event)).isCancelled();
	}

	private boolean spawnBlocked(EntityType type, World in, int y, SpawnReason reason) {
		// True when the spawn of a fresh entity at x 0, z 0 and height y in the given world is
		// cancelled.
		return cancelled(new CreatureSpawnEvent(spawn(type, in, y), reason));
	}

	private boolean spawnBlocked(EntityType type, SpawnReason reason) {
		return spawnBlocked(type, world, 64, reason);
	}

	private int blocksBroken(StandInEntity source) {
		// Copied into an ArrayList so listeners can remove from it; List.of would throw on
		// removal. The result is how many of the 2 blocks are still listed, so 2 means nothing was
		// kept safe and 0 means both were.
		List<Block> blocks = new ArrayList<>(List.of(world.getBlockAt(1, 64, 0), world.getBlockAt(0, 63, 0)));
		return server.fire(new EntityExplodeEvent(source, blocks)).blockList().size();
	}

	/** The mob dies with one of each given item and 5 xp. */
	private EntityDeathEvent die(Living dead, Material... drops) {
		// Each material becomes its own stack of 1, so die(mob, A, A) gives two stacks of A.
		List<ItemStack> stacks = new ArrayList<>();
		for (Material material : drops)
			stacks.add(new ItemStack(material, 1));
		// 5 is the base xp; tests compare getDroppedExp with it to see whether an xp rule applied.
		return server.fire(new EntityDeathEvent(dead, stacks, 5));
	}

	/** The drops as "TYPE xAMOUNT". */
	private static List<String> drops(EntityDeathEvent death) {
		// Keeps list order, which the drop assertions depend on, for example ENDER_PEARL x16
		// before ENDER_PEARL x4.
		return death.getDrops().stream().map(stack -> stack.getType() + " x" + stack.getAmount()).toList();
	}

	private boolean fall(PlayerEntity player) {
		// A cancelled fall is how a still-open ender-pearl window shows up from outside the
		// plugin.
		return cancelled(new EntityDamageEvent(player, DamageCause.FALL));
	}

	private int pearlWindows() throws ReflectiveOperationException {
		// Breaks if the field is renamed or stops being a Map; the size is the number of windows
		// not yet removed, expired or not.
		Field windows = MobGuard.class.getDeclaredField("pearlNoFallUntilMs");
		windows.setAccessible(true);
		return ((Map<?, ?>) windows.get(plugin)).size();
	}

	@Test
	void enableWritesConfigOnceKeepsEditsAndLoadsThem() throws Exception {
		enable(null);
		File file = new File(serverFolder, "plugins/MobGuard/config.yml");
		// With no config written, the plugin's file must equal the bundled /config.yml exactly.
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
				Files.readString(file.toPath()));
		// One repeating task is expected right after enable; the fire test checks that this count
		// returns to 1.
		assertEquals(1, server.pendingTasks());
		assertEquals(0, blocksBroken(spawn(CREEPER)));

		// The replace calls depend on these exact lines being in the bundled file; if the text
		// differs they change nothing and the asserts below fail.
		String edited = Files.readString(file.toPath())
				.replace("block-creeper-explosions: true", "block-creeper-explosions: false")
				.replace("blocked-shooters: []", "blocked-shooters: [NOT_A_MOB]");
		Files.writeString(file.toPath(), edited);
		// Second enable in the same folder: the edited file must be left alone and be the one that
		// gets loaded.
		enable(null);
		assertEquals(edited, Files.readString(file.toPath()));
		assertEquals(2, blocksBroken(spawn(CREEPER)));
		assertTrue(log.contains("Unknown EntityType in config: NOT_A_MOB"));
	}

	@Test
	void explosionsKeepTheBlocks() throws Exception {
		// Only one key is given, so the blocked explosions asserted below come from however the
		// plugin treats keys that are missing.
		enable("settings: {block-creeper-explosion-prime: true}");
		for (EntityType type : List.of(CREEPER, WITHER_SKULL, WITHER, ENDER_DRAGON))
			assertEquals(0, blocksBroken(spawn(type)), type.name());
		assertEquals(0, blocksBroken(shot(FIREBALL, GHAST)));
		// A ghast's fireball keeps both blocks, but a blaze's small fireball breaks both.
		assertEquals(2, blocksBroken(shot(SMALL_FIREBALL, BLAZE)));
		assertTrue(cancelled(new ExplosionPrimeEvent(spawn(CREEPER))));
		// A lightning charge is cancelled but SET_ON is not, so the cause decides.
		assertTrue(cancelled(new CreeperPowerEvent(spawn(CREEPER), CreeperPowerEvent.PowerCause.LIGHTNING)));
		assertFalse(cancelled(new CreeperPowerEvent(spawn(CREEPER), CreeperPowerEvent.PowerCause.SET_ON)));
	}

	@Test
	void droppedItemsTakeNoExplosionDamage() throws Exception {
		enable(null);
		// Both explosion causes spare the item, fire does not, and a zombie still takes explosion
		// damage, so the rule is tied to items and explosions.
		assertTrue(cancelled(new EntityDamageEvent(spawn(ITEM), DamageCause.ENTITY_EXPLOSION)));
		assertTrue(cancelled(new EntityDamageEvent(spawn(ITEM), DamageCause.BLOCK_EXPLOSION)));
		assertFalse(cancelled(new EntityDamageEvent(spawn(ITEM), DamageCause.FIRE)));
		assertFalse(cancelled(new EntityDamageEvent(spawn(ZOMBIE), DamageCause.ENTITY_EXPLOSION)));
	}

	@Test
	void mobsDoNotChangeBlocks() throws Exception {
		enable(null);
		Block farmland = world.getBlockAt(0, 63, 0);
		farmland.setType(Material.FARMLAND);
		// The same farmland change to dirt is blocked for a pig but allowed for a player.
		assertTrue(cancelled(new EntityChangeBlockEvent(spawn(PIG), farmland, Material.DIRT)));
		assertFalse(cancelled(new EntityChangeBlockEvent(spawn(PLAYER), farmland, Material.DIRT)));
		Block stone = world.getBlockAt(3, 64, 0);
		stone.setType(Material.STONE);
		for (EntityType type : List.of(SILVERFISH, ENDERMAN, WITHER, ENDER_DRAGON, RAVAGER))
			assertTrue(cancelled(new EntityChangeBlockEvent(spawn(type), stone, Material.AIR)), type.name());
		// A cow breaking stone is allowed, unlike the five types in the loop above.
		assertFalse(cancelled(new EntityChangeBlockEvent(spawn(COW), stone, Material.AIR)));
	}

	@Test
	void zombiesDoNotBreakDoors() throws Exception {
		enable(null);
		Block door = world.getBlockAt(2, 64, 0);
		door.setType(Material.OAK_DOOR);
		for (EntityType type : List.of(ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER))
			assertTrue(cancelled(new EntityBreakDoorEvent(spawn(type), door)), type.name());
		// The four zombie kinds are blocked; a zombified piglin is not.
		assertFalse(cancelled(new EntityBreakDoorEvent(spawn(ZOMBIFIED_PIGLIN), door)));
	}

	@Test
	void fireballsBlazesAndTheWitherLightNoFireAndFireNearAHitGoesOut() throws Exception {
		enable(null);
		Block hit = world.getBlockAt(0, 64, 0);
		// Cause and source both matter: fireball and explosion ignitions from ghast, blaze and
		// wither sources are cancelled, while flint and steel by a blaze or a skeleton's small
		// fireball are not.
		assertTrue(cancelled(new BlockIgniteEvent(hit, IgniteCause.FIREBALL, shot(FIREBALL, GHAST))));
		assertTrue(cancelled(new BlockIgniteEvent(hit, IgniteCause.FIREBALL, shot(SMALL_FIREBALL, BLAZE))));
		assertTrue(cancelled(new BlockIgniteEvent(hit, IgniteCause.EXPLOSION, spawn(BLAZE))));
		assertTrue(cancelled(new BlockIgniteEvent(hit, IgniteCause.EXPLOSION, spawn(WITHER_SKULL))));
		assertFalse(cancelled(new BlockIgniteEvent(hit, IgniteCause.FLINT_AND_STEEL, spawn(BLAZE))));
		assertFalse(cancelled(new BlockIgniteEvent(hit, IgniteCause.FIREBALL, shot(SMALL_FIREBALL, SKELETON))));

		// The hit is on the UP face of (0,64,0); fire at (0,67,0) is cleared while fire at
		// (3,64,0) stays.
		Block aboveFace = world.getBlockAt(0, 67, 0);
		Block far = world.getBlockAt(3, 64, 0);
		aboveFace.setType(Material.FIRE);
		far.setType(Material.FIRE);
		server.fire(new ProjectileHitEvent(shot(FIREBALL, GHAST), hit, BlockFace.UP));
		// Checked only after a tick, so the clearing may be scheduled rather than done inside the
		// hit event.
		server.advanceTicks(1);
		assertEquals(Material.AIR, aboveFace.getType());
		assertEquals(Material.FIRE, far.getType());
		// Fire placed after the hit at (-2,62,2) is still cleared on the next tick, and soul fire
		// counts too, so the clearing repeats.
		Block corner = world.getBlockAt(-2, 62, 2);
		corner.setType(Material.SOUL_FIRE);
		server.advanceTicks(1);
		assertEquals(Material.AIR, corner.getType());
		// One tick later new fire there stays: the clearing ran on the first two ticks after the
		// hit only.
		corner.setType(Material.FIRE);
		server.advanceTicks(1);
		assertEquals(Material.FIRE, corner.getType());
		// Back to the single task seen after enable, so the clearing task is gone.
		assertEquals(1, server.pendingTasks());
	}

	@Test
	void slimesDoNotSplit() throws Exception {
		enable("settings: {block-magma-cube-split: false}");
		assertTrue(cancelled(new SlimeSplitEvent(spawn(SLIME))));
		// Only slimes are blocked here, because magma cube splitting is switched off.
		assertFalse(cancelled(new SlimeSplitEvent(spawn(MAGMA_CUBE))));
	}

	@Test
	void endermenAndShulkersDoNotTeleport() throws Exception {
		enable(null);
		assertTrue(cancelled(new EntityTeleportEvent(spawn(ENDERMAN), from, to)));
		assertTrue(cancelled(new EntityTeleportEvent(spawn(SHULKER), from, to)));
		assertFalse(cancelled(new EntityTeleportEvent(spawn(ZOMBIE), from, to)));
	}

	@Test
	void mobsDoNotLaunchProjectiles() throws Exception {
		// With no blocked-shooters list any non-player shooter is blocked.
		enable("projectile-control: {enabled: true}");
		assertTrue(cancelled(new ProjectileLaunchEvent(shot(ARROW, SKELETON))));
		assertFalse(cancelled(new ProjectileLaunchEvent(shot(ARROW, PLAYER))));
		// Once the list names blaze, only blazes are blocked; the lowercase name still matches
		// BLAZE.
		enable("projectile-control: {enabled: true, blocked-shooters: [blaze]}");
		assertTrue(cancelled(new ProjectileLaunchEvent(shot(SMALL_FIREBALL, BLAZE))));
		assertFalse(cancelled(new ProjectileLaunchEvent(shot(ARROW, SKELETON))));
	}

	@Test
	void hostileMobsDoNotTargetPlayersOrVillagers() throws Exception {
		// Each flag covers only its own target kind, and a pig targeting a player is left alone.
		enable("target-control: {block-hostile-targeting-players: true}");
		assertTrue(cancelled(new EntityTargetLivingEntityEvent(spawn(ZOMBIE), spawn(PLAYER))));
		assertFalse(cancelled(new EntityTargetLivingEntityEvent(spawn(ZOMBIE), spawn(VILLAGER))));
		assertFalse(cancelled(new EntityTargetLivingEntityEvent(spawn(PIG), spawn(PLAYER))));
		enable("target-control: {block-hostile-targeting-villagers: true}");
		assertTrue(cancelled(new EntityTargetLivingEntityEvent(spawn(ZOMBIE), spawn(VILLAGER))));
		assertFalse(cancelled(new EntityTargetLivingEntityEvent(spawn(ZOMBIE), spawn(PLAYER))));
	}

	@Test
	void mobsDoNotPickUpItemsNorDropWhatTheyPickedUp() throws Exception {
		// SKELETON is in blocked-types, so its pickup is cancelled; a zombie's pickup goes through
		// and is what the drop filter below depends on.
		enable("item-pickup-control: {enabled: true, blocked-types: [SKELETON], block-picked-up-item-drops: true}");
		assertTrue(cancelled(new EntityPickupItemEvent(spawn(SKELETON))));
		assertFalse(cancelled(new EntityPickupItemEvent(spawn(PLAYER))));
		Living picker = spawn(ZOMBIE);
		Living other = spawn(ZOMBIE);
		// Only picker gets a pickup event; both zombies then wear the same sword and helmet.
		assertFalse(cancelled(new EntityPickupItemEvent(picker)));
		for (Living zombie : List.of(picker, other))
			zombie.setEquipment(new ItemStack(Material.IRON_SWORD, 1), null, new ItemStack(Material.IRON_HELMET, 1));
		Material[] drops = { Material.IRON_SWORD, Material.ROTTEN_FLESH, Material.IRON_HELMET };
		// picker loses the drops matching its equipment, while other keeps all three, so worn
		// items alone do not trigger the filter.
		assertEquals(List.of("ROTTEN_FLESH x1"), drops(die(picker, drops)));
		assertEquals(3, die(other, drops).getDrops().size());
	}

	@Test
	void dropControlReplacesDropsSplitsStacksAndSetsXp() throws Exception {
		enable("""
				drop-control:
				  enabled: true
				  mobs:
				    zombie:
				      replace-default-drops: true
				      add-drops: {ENDER_PEARL: {min: 20, max: 20}}
				      xp: {min: 7, max: 7}
				""");
		EntityDeathEvent zombie = die(spawn(ZOMBIE), Material.ROTTEN_FLESH);
		// 20 ender pearls with a max stack of 16 are split into 16 then 4, replacing the rotten
		// flesh, and xp becomes the fixed 7.
		assertEquals(List.of("ENDER_PEARL x16", "ENDER_PEARL x4"), drops(zombie));
		assertEquals(7, zombie.getDroppedExp());
		// The rule is keyed by the lowercase zombie and a husk is not covered, so its drop and 5
		// xp stay.
		EntityDeathEvent husk = die(spawn(HUSK), Material.ROTTEN_FLESH);
		assertEquals(List.of("ROTTEN_FLESH x1"), drops(husk));
		assertEquals(5, husk.getDroppedExp());
	}

	@Test
	void mobsDoNotUsePortals() throws Exception {
		enable("portal-control: {enabled: true, blocked-types: [ZOMBIE]}");
		// With blocked-types given, only those types are stopped.
		assertTrue(cancelled(new EntityPortalEvent(spawn(ZOMBIE))));
		assertFalse(cancelled(new EntityPortalEvent(spawn(SKELETON))));
		enable("portal-control: {enabled: true}");
		// Without the list every non-player mob is stopped.
		assertTrue(cancelled(new EntityPortalEvent(spawn(SKELETON))));
		assertFalse(cancelled(new EntityPortalEvent(spawn(PLAYER))));
	}

	@Test
	void mobsDoNotPressPressurePlates() throws Exception {
		enable("block-control: {block-mob-pressure-plates: true}");
		Block plate = world.getBlockAt(0, 64, 0);
		plate.setType(Material.STONE_PRESSURE_PLATE);
		// Only a pressure plate counts: the same zombie on plain stone, or a player on the plate,
		// is not cancelled.
		assertTrue(cancelled(new EntityInteractEvent(spawn(ZOMBIE), plate)));
		assertFalse(cancelled(new EntityInteractEvent(spawn(PLAYER), plate)));
		plate.setType(Material.STONE);
		assertFalse(cancelled(new EntityInteractEvent(spawn(ZOMBIE), plate)));
	}

	@Test
	void raidsAreNotTriggered() throws Exception {
		enable("raid-control: {block-raid-trigger: true}");
		assertTrue(cancelled(new RaidTriggerEvent(world)));
	}

	@Test
	void enderPearlTeleportsAreCancelled() throws Exception {
		enable("ender-pearl-control: {block-ender-pearl-teleport: true}");
		// Only the ENDER_PEARL cause is cancelled; a command teleport passes.
		assertTrue(cancelled(new PlayerTeleportEvent(spawn(PLAYER), from, to, TeleportCause.ENDER_PEARL)));
		assertFalse(cancelled(new PlayerTeleportEvent(spawn(PLAYER), from, to, TeleportCause.COMMAND)));
	}

	@Test
	void mobsDoNotBurnOrSpawnBurning() throws Exception {
		enable("""
				combustion-control:
				  prevent-burning: true
				  force-burning: true
				  force-burning-types: [SKELETON]
				  force-burning-ticks: 100
				""");
		// Mob burning is cancelled while a player still burns.
		assertTrue(cancelled(new EntityCombustEvent(spawn(ZOMBIE))));
		assertFalse(cancelled(new EntityCombustEvent(spawn(PLAYER))));
		Living skeleton = spawn(SKELETON);
		Living zombie = spawn(ZOMBIE);
		server.fire(new CreatureSpawnEvent(skeleton, NATURAL));
		server.fire(new CreatureSpawnEvent(zombie, NATURAL));
		// force-burning sets 100 fire ticks on spawn for SKELETON only; the zombie stays at 0.
		assertEquals(100, skeleton.getFireTicks());
		assertEquals(0, zombie.getFireTicks());
	}

	@Test
	void babyZombiesAndReinforcementsDoNotSpawn() throws Exception {
		enable("zombie-control: {block-baby-zombies: true, block-zombie-reinforcements: true}");
		StandInEntity.ZombieMob baby = spawn(ZOMBIE);
		baby.setBaby();
		// The baby flag decides: an adult zombie's natural spawn passes, but REINFORCEMENTS is
		// blocked for any zombie.
		assertTrue(cancelled(new CreatureSpawnEvent(baby, NATURAL)));
		assertFalse(spawnBlocked(ZOMBIE, NATURAL));
		assertTrue(spawnBlocked(ZOMBIE, REINFORCEMENTS));
	}

	@Test
	void spawnControlBlocksPerWorld() throws Exception {
		enable("""
				spawn-control:
				  worlds:
				    overworld: {block-all-hostile-mobs: true}
				    nether: {blocked-mobs: [GHAST]}
				""");
		// The keys overworld and nether apply to worlds named world and world_nether, so config
		// keys are not world names.
		World nether = new StandInWorld("world_nether", World.Environment.NETHER, 0, 256);
		assertTrue(spawnBlocked(ZOMBIE, NATURAL));
		assertFalse(spawnBlocked(PIG, NATURAL));
		// COMMAND spawns pass even where hostile mobs are blocked.
		assertFalse(spawnBlocked(ZOMBIE, COMMAND));
		assertTrue(spawnBlocked(GHAST, nether, 64, NATURAL));
		assertFalse(spawnBlocked(BLAZE, nether, 64, NATURAL));
	}

	@Test
	void newChunksAreCleanedOfBlockedMobs() throws Exception {
		enable("""
				spawn-control:
				  worlds:
				    overworld:
				      block-all-hostile-mobs: true
				      blocked-mobs: [COW]
				      controlled-mobs: {PIG: {maximum-y-height: 0}}
				""");
		// Zombie is hostile, cow is blocked and pig at y 64 is above its maximum of 0; the
		// villager matches no rule.
		List<StandInEntity> entities = List.of(spawn(ZOMBIE), spawn(COW), spawn(PIG), spawn(VILLAGER));
		Chunk chunk = new StandInWorld.StandInChunk(entities);
		// The third argument marks the chunk as new; an old chunk keeps all four.
		server.fire(new ChunkLoadEvent(world, chunk, false));
		assertEquals(4, chunk.getEntities().length);
		server.fire(new ChunkLoadEvent(world, chunk, true));
		// On a new chunk only the villager is left.
		assertEquals(List.of(entities.get(3)), Arrays.asList(chunk.getEntities()));
	}

	@Test
	void debugLogsEachAction() throws Exception {
		enable("settings: {debug: true}");
		server.fire(new SlimeSplitEvent(spawn(SLIME)));
		// With debug on, the slime-split action logs a line with the location's toString.
		assertTrue(log.stream().anyMatch(line -> line.startsWith("[Debug] Blocked slime split at Location{")));
		enable("settings: {debug: false}");
		log.clear();
		server.fire(new SlimeSplitEvent(spawn(SLIME)));
		// Reloading with debug off must produce no debug lines at all.
		assertTrue(log.stream().noneMatch(line -> line.startsWith("[Debug]")));
	}

	@Test
	void spawnReasonsBlockableByGroup() throws Exception {
		// With only blocked-mobs set, command, custom and breeding spawns pass, while the six
		// reasons in the second loop are blocked.
		enable("spawn-control: {worlds: {overworld: {blocked-mobs: [ZOMBIE]}}}");
		for (SpawnReason reason : List.of(COMMAND, CUSTOM, BREEDING))
			assertFalse(spawnBlocked(ZOMBIE, reason), reason.name());
		for (SpawnReason reason : List.of(SPAWNER, TRIAL_SPAWNER, SPAWNER_EGG, NATURAL, SLIME_SPLIT, DEFAULT))
			assertTrue(spawnBlocked(ZOMBIE, reason), reason.name());
		enable("""
				spawn-control:
				  block-natural-spawns: false
				  block-spawner-spawns: false
				  worlds: {overworld: {blocked-mobs: [ZOMBIE]}}
				""");
		// Turning off the natural and spawner groups lets NATURAL and SPAWNER through, yet EGG is
		// still blocked.
		assertTrue(spawnBlocked(ZOMBIE, EGG));
		assertFalse(spawnBlocked(ZOMBIE, NATURAL));
		assertFalse(spawnBlocked(ZOMBIE, SPAWNER));
	}

	@Test
	void heightWindowsAreClampedOpenSidedAndSwapped() throws Exception {
		enable("""
				spawn-control:
				  worlds:
				    overworld:
				      controlled-mobs:
				        ZOMBIE: {maximum-y-height: 50}
				        SKELETON: {minimum-y-height: 0}
				        CREEPER: {minimum-y-height: 100, maximum-y-height: 20}
				        SPIDER: {}
				        NOT_A_MOB: {maximum-y-height: 1}
				    end:
				      controlled-mobs: {ENDERMAN: {minimum-y-height: 400}}
				""");
		// ZOMBIE with only a maximum is open below: -64 and 50 pass, 51 is blocked.
		assertFalse(spawnBlocked(ZOMBIE, world, -64, NATURAL));
		assertFalse(spawnBlocked(ZOMBIE, world, 50, NATURAL));
		assertTrue(spawnBlocked(ZOMBIE, world, 51, NATURAL));
		// SKELETON with only a minimum is capped by the world: 319 passes, 320 (the world's max
		// height) and -1 are blocked.
		assertFalse(spawnBlocked(SKELETON, world, 319, NATURAL));
		assertTrue(spawnBlocked(SKELETON, world, 320, NATURAL));
		assertTrue(spawnBlocked(SKELETON, world, -1, NATURAL));
		// CREEPER's 100 and 20 are taken as the window 20 to 100: 60 passes, 10 and 101 are
		// blocked.
		assertFalse(spawnBlocked(CREEPER, world, 60, NATURAL));
		assertTrue(spawnBlocked(CREEPER, world, 10, NATURAL));
		assertTrue(spawnBlocked(CREEPER, world, 101, NATURAL));
		// SPIDER has no bounds, so it only logs the warning and blocks nothing.
		assertFalse(spawnBlocked(SPIDER, world, -64, NATURAL));
		World end = new StandInWorld("world_the_end", World.Environment.THE_END, 0, 256);
		// The end entry blocks an enderman at 255 there, while one at 255 in the overworld passes.
		assertTrue(spawnBlocked(ENDERMAN, end, 255, NATURAL));
		assertFalse(spawnBlocked(ENDERMAN, world, 255, NATURAL));
		assertTrue(log.contains("controlled-mobs entry for SPIDER needs minimum-y-height and/or maximum-y-height"));
		assertTrue(log.contains("Unknown EntityType in controlled-mobs: NOT_A_MOB"));
	}

	@Test
	void olderWorldKeysCountForTheOverworldUnlessOverworldKeysExist() throws Exception {
		String older = """
				spawn-control:
				  worlds:
				    world:
				      block-all-hostile-mobs: true
				      blocked-mobs: [PIG]
				      controlled-mobs: {COW: {maximum-y-height: 0}}
				""";
		enable(older);
		assertTrue(spawnBlocked(ZOMBIE, NATURAL));
		assertTrue(spawnBlocked(PIG, NATURAL));
		assertTrue(spawnBlocked(COW, NATURAL));
		// Adding an overworld section with everything off overrides the older world section as a
		// whole; nothing from it still applies.
		enable(older + "    overworld: {block-all-hostile-mobs: false, blocked-mobs: [], controlled-mobs: {}}\n");
		assertFalse(spawnBlocked(ZOMBIE, NATURAL));
		assertFalse(spawnBlocked(PIG, NATURAL));
		assertFalse(spawnBlocked(COW, NATURAL));
	}

	@Test
	void dropRulesParseAndApplyInOrder() throws Exception {
		enable("""
				drop-control:
				  enabled: true
				  mobs:
				    NOT_A_MOB: {}
				    ZOMBIE:
				      remove-drops: [BONE, NOT_AN_ITEM]
				      add-drops:
				        BONE: {}
				        ARROW: {min: -5, max: -1}
				        EMERALD: {chance: 500}
				        IRON_INGOT: {chance: -5}
				        NOT_AN_ITEM: {}
				        STONE: 3
				    SKELETON:
				      add-drops: {BONE: {min: 3, max: 1}}
				      xp: {min: 9, chance: 0}
				    CREEPER:
				      add-drops: {GUNPOWDER: {}}
				      xp: {min: 7}
				""");
		EntityDeathEvent zombie = die(spawn(ZOMBIE), Material.ROTTEN_FLESH, Material.BONE);
		// BONE is removed and then added back as one. ARROW with negative amounts and IRON_INGOT
		// with a negative chance add nothing, EMERALD with chance 500 is added, and xp stays 5
		// since ZOMBIE sets none.
		assertEquals(List.of("ROTTEN_FLESH x1", "BONE x1", "EMERALD x1"), drops(zombie));
		assertEquals(5, zombie.getDroppedExp());
		// Each bad entry gets its own warning, including both the remove-drops and add-drops uses
		// of NOT_AN_ITEM and the STONE value that is not a section.
		assertTrue(log.containsAll(List.of("Unknown EntityType in drop-control.mobs: NOT_A_MOB",
				"Unknown Material in config: NOT_AN_ITEM", "Unknown Material in add-drops for ZOMBIE: NOT_AN_ITEM",
				"add-drops entry for ZOMBIE.STONE must be a section with min/max")));

		PlayerEntity killer = spawn(PLAYER);
		ItemStack sword = new ItemStack(Material.IRON_SWORD, 1);
		// Looting 3 on the killer's sword: the creeper's GUNPOWDER {} gives 1 to 4 across 100
		// deaths, while the killerless skeleton's reversed 3 to 1 gives 1 to 3.
		sword.addUnsafeEnchantment(Enchantment.LOOTING, 3);
		killer.setEquipment(sword, null);
		Set<String> bones = new TreeSet<>();
		Set<String> gunpowder = new TreeSet<>();
		for (int i = 0; i < 100; i++) {
			EntityDeathEvent skeleton = die(spawn(SKELETON));
			bones.addAll(drops(skeleton));
			// xp chance 0 gives 0 xp, while the creeper's xp min 7 alone gives exactly 7.
			assertEquals(0, skeleton.getDroppedExp());
			Living creeper = spawn(CREEPER);
			creeper.setKiller(killer);
			EntityDeathEvent creeperDeath = die(creeper);
			gunpowder.addAll(drops(creeperDeath));
			assertEquals(7, creeperDeath.getDroppedExp());
		}
		assertEquals(Set.of("BONE x1", "BONE x2", "BONE x3"), bones);
		assertEquals(Set.of("GUNPOWDER x1", "GUNPOWDER x2", "GUNPOWDER x3", "GUNPOWDER x4"), gunpowder);
	}

	@Test
	void pearlFallDamageWindowClosesOnQuitExpiryPruneAndDisable() throws Exception {
		enable("ender-pearl-control: {block-ender-pearl-damage: true}");
		PlayerEntity quitter = spawn(PLAYER);
		PlayerEntity faller = spawn(PLAYER);
		PlayerEntity idle = spawn(PLAYER);
		for (PlayerEntity player : List.of(quitter, faller, idle))
			server.fire(new PlayerTeleportEvent(player, from, to, TeleportCause.ENDER_PEARL));
		// The window cancels fall damage only; an attack on the same player still lands.
		assertTrue(fall(quitter));
		assertFalse(cancelled(new EntityDamageEvent(quitter, DamageCause.ENTITY_ATTACK)));
		server.fire(new PlayerQuitEvent(quitter));
		// Quitting closes the window at once.
		assertFalse(fall(quitter));

		// After 1.3 s of wall-clock time, faller's window has lapsed. Checking its fall removes
		// that entry, and idle's expired entry is what still counts as 1.
		Thread.sleep(1300);
		assertFalse(fall(faller));
		assertEquals(1, pearlWindows());
		// idle's entry goes once 200 ticks have passed since enable, not at 199.
		server.advanceTicks(199);
		assertEquals(1, pearlWindows());
		server.advanceTicks(1);
		assertEquals(0, pearlWindows());

		server.fire(new PlayerTeleportEvent(idle, from, to, TeleportCause.ENDER_PEARL));
		// A fresh window must be cleared by disable; plugin still points at the disabled instance,
		// so the map can be read.
		disable();
		assertEquals(0, pearlWindows());
	}

	@Test
	void pearlWindowsOpenedInFourRegionsWhileThePruneRunsAllHold() throws Exception {
		enable("ender-pearl-control: {block-ender-pearl-damage: true}");
		// Four threads each open 1000 windows for new players while the main thread keeps running
		// the prune; all 4000 must remain, so no concurrent insert may be lost and no live window
		// pruned.
		ExecutorService regions = Executors.newFixedThreadPool(4);
		List<Future<?>> teleports = new ArrayList<>();
		for (int region = 0; region < 4; region++)
			teleports.add(regions.submit(() -> {
				for (int i = 0; i < 1000; i++)
					server.fire(new PlayerTeleportEvent(spawn(PLAYER), from, to, TeleportCause.ENDER_PEARL));
			}));
		while (!teleports.stream().allMatch(Future::isDone))
			server.advanceTicks(200);
		regions.shutdown();
		// get rethrows any exception from a worker thread, so a failure there fails the test.
		for (Future<?> teleport : teleports)
			teleport.get();
		assertEquals(4000, pearlWindows());
	}
}
