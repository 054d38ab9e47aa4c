/*
 * Reads config.yml into flags, type sets, per-world height maps and per-mob drop rules in
 * onEnable, then registers itself as a listener whose handlers cancel or change mob-related
 * events: explosions, block changes, fire, targeting, pickups, portals, teleports, slime splits,
 * spawns and death drops. The handlers read the fields filled in onEnable, so settings and the
 * pickup key must be ready before registerEvents runs. Two pieces of state span several calls. The
 * first is the ender-pearl map, written on pearl teleports, read on fall damage, cleared on quit
 * and pruned every ten seconds. The second is a persistent-data mark set on a mob when it picks up
 * an item and read when it dies. Spawns pass the reinforcement and baby-zombie checks, then
 * spawn-reason filtering, the height range, the block-all-hostile flag and the per-world
 * blocklist, in that order.
 */
package main;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreeperPowerEvent;
import org.bukkit.event.entity.EntityBreakDoorEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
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
import org.bukkit.event.raid.RaidTriggerEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;

public class MobGuard extends JavaPlugin implements Listener {
	// --- Settings ---
	private boolean blockCreeperExplosions;
	/**
	 * Each flag below turns on one handler branch. Wherever a type set is read through
	 * matchesTypeList, an empty set means every type.
	 */
	private boolean blockCreeperExplosionPrime;
	private boolean blockChargedCreepers;
	private boolean blockGhastFireballs;
	private boolean blockGhastFireIgnite; // ghast fireball ignite (when fireball lands)
	private boolean blockWitherSkullExplosions;
	private boolean blockWitherBlockBreaking;
	private boolean blockWitherFireIgnite;
	private boolean blockDragonBlockBreaking;
	private boolean blockEndermanBlockMoving;
	private boolean blockEndermanTeleport;
	private boolean blockShulkerTeleport;
	private boolean blockRavagerGriefing;
	private boolean blockZombieDoorBreaking;
	private boolean blockBlazeFireIgnite;
	private boolean blockMagmaCubeSplit;
	private boolean blockSlimeSplit;
	private boolean blockMobProjectiles;
	/**
	 * Shooter types whose launches are cancelled. Because it is read through matchesTypeList, an
	 * empty set blocks every non-player living shooter.
	 */
	private EnumSet<EntityType> mobProjectileBlockedShooters = EnumSet.noneOf(EntityType.class);
	private boolean blockHostileTargetPlayers;
	private boolean blockHostileTargetVillagers;
	private boolean blockMobItemPickup;
	/**
	 * Mob types whose item pickups are cancelled; an empty set means every non-player mob.
	 */
	private EnumSet<EntityType> mobItemPickupBlockedTypes = EnumSet.noneOf(EntityType.class);
	private boolean blockMobPickedUpItemDrops;
	/**
	 * Mob types that get the pickup mark, so that items similar to their equipment are removed
	 * from their drops at death.
	 */
	private EnumSet<EntityType> mobPickedUpItemDropBlockedTypes = EnumSet.noneOf(EntityType.class);
	private boolean blockMobPortals;
	/**
	 * Mob types whose portal use is cancelled; an empty set means every non-player entity.
	 */
	private EnumSet<EntityType> mobPortalBlockedTypes = EnumSet.noneOf(EntityType.class);
	private boolean blockFarmlandTrample;
	private boolean blockMobPressurePlates;
	private boolean blockSilverfishInfesting;
	private boolean blockEnderPearlTeleport;
	private boolean blockEnderPearlDamage;
	/**
	 * Maps a player UUID to the epoch millisecond until which fall damage is cancelled after a
	 * pearl teleport. It is synchronized because the teleport, damage and quit handlers and the
	 * periodic prune task all touch it. A missing key reads as 0 once onEnable sets the default
	 * return value.
	 */
	private final Object2LongMap<UUID> pearlNoFallUntilMs = Object2LongMaps
			.synchronize(new Object2LongOpenHashMap<>(64));
	private boolean blockRaidTrigger;
	private boolean blockBabyZombies;
	private boolean blockZombieReinforcements;
	private boolean preventMobBurning;
	/**
	 * Types whose combustion is cancelled; an empty set means every non-player entity.
	 */
	private EnumSet<EntityType> preventMobBurningTypes = EnumSet.noneOf(EntityType.class);
	private boolean forceMobBurning;
	/**
	 * Unlike the other type sets, an empty set here applies to no type, because onCreatureSpawn
	 * checks isEmpty before contains.
	 */
	private EnumSet<EntityType> forceMobBurningTypes = EnumSet.noneOf(EntityType.class);
	/**
	 * Fire ticks given to matching mobs at spawn; at 20 ticks per second the default of 200 is ten
	 * seconds. A negative value is clamped to 0 where it is used.
	 */
	private int forceMobBurningTicks;
	private boolean debug;
	private boolean spawnControlEnabled;
	private boolean spawnAllowCommandSpawns;
	private boolean spawnBlockNaturalSpawns;
	private boolean spawnBlockSpawnerSpawns;
	private boolean spawnBlockEggSpawns;
	private boolean spawnCleanNewChunks;
	private boolean spawnBlockAllOverworld;
	private boolean spawnBlockAllNether;
	private boolean spawnBlockAllEnd;
	private boolean dropControlEnabled;
	/**
	 * Keyed by mob type and rebuilt from scratch by each loadDropControlSettings call. A type with
	 * no entry keeps its vanilla drops and XP.
	 */
	private final Map<EntityType, MobDropRule> dropRules = new EnumMap<>(EntityType.class);

	// per-mob drop rule
	private static class MobDropRule {
		private final boolean replaceDefaultDrops; // if true -> clear vanilla drops and use add-drops only
		private final EnumSet<Material> removeDrops; // remove these materials from drops
		private final List<DropEntry> addDrops; // extra drops to add (material + count range + chance)
		private final XpRule xpRule;

		/**
		 * Null remove or add lists become empty ones, so applyDropControl can iterate them without
		 * checks. A null xpRule is kept and means the vanilla XP amount is left unchanged.
		 */
		private MobDropRule(boolean replaceDefaultDrops, EnumSet<Material> removeDrops, List<DropEntry> addDrops,
				XpRule xpRule) {
			this.replaceDefaultDrops = replaceDefaultDrops;
			this.removeDrops = removeDrops == null ? EnumSet.noneOf(Material.class) : removeDrops;
			this.addDrops = addDrops == null ? List.of() : addDrops;
			this.xpRule = xpRule;
		}
	}

	/**
	 * An inclusive XP range and a probability; parseXpRule clamps negative bounds to 0 and swaps
	 * reversed ones before building it.
	 */
	private static class XpRule {
		private final int min;
		private final int max;
		private final double chance; // 0..1

		private XpRule(int min, int max, double chance) {
			this.min = min;
			this.max = max;
			this.chance = chance;
		}
	}

	/**
	 * One configured extra drop; min and max are inclusive item counts before the looting bonus is
	 * added.
	 */
	private static class DropEntry {
		private final Material material;
		private final int min; // >= 0
		private final int max; // >= min
		private final double chance; // 0..1

		private DropEntry(Material material, int min, int max, double chance) {
			this.material = material;
			this.min = min;
			this.max = max;
			this.chance = chance;
		}
	}

	/**
	 * Buckets a world by environment. Per getWorldKey, a null world and every environment other
	 * than NETHER and THE_END fall into WORLD.
	 */
	private enum WorldKey {
		WORLD, NETHER, END
	}

	private EnumSet<EntityType> spawnBlockedOverworldMobs = EnumSet.noneOf(EntityType.class);
	private EnumSet<EntityType> spawnBlockedNetherMobs = EnumSet.noneOf(EntityType.class);
	private EnumSet<EntityType> spawnBlockedEndMobs = EnumSet.noneOf(EntityType.class);
	/**
	 * Built once when the class loads, so it holds every material whose enum name ends in
	 * _PRESSURE_PLATE on the running server.
	 */
	private static final EnumSet<Material> PRESSURE_PLATES = buildPressurePlateSet();

	/**
	 * Persistent-data key set on a mob when it picks up an item and checked at its death. It is
	 * created in onEnable because the plugin instance supplies its namespace.
	 */
	private NamespacedKey pickedUpKey;
	/**
	 * Per-world height bands. A type with an entry may only spawn inside its band, and only spawns
	 * with a blockable reason are checked against it.
	 */
	private final EnumMap<EntityType, HeightRange> spawnControlledOverworldMobs = new EnumMap<>(EntityType.class);
	private final EnumMap<EntityType, HeightRange> spawnControlledNetherMobs = new EnumMap<>(EntityType.class);
	private final EnumMap<EntityType, HeightRange> spawnControlledEndMobs = new EnumMap<>(EntityType.class);

	/**
	 * An inclusive spawn height band. parseControlledMobRanges stores a missing bound as
	 * Integer.MIN_VALUE or Integer.MAX_VALUE, and contains clamps both bounds to the world's build
	 * limits. For example, a band of MIN_VALUE..40 in a world spanning -64 to 319 tests -64..40.
	 */
	private record HeightRange(int minY, int maxY) {
		boolean contains(World world, int y) {
			int min = this.minY;
			int max = this.maxY;

			if (world != null) {
				int worldMin = world.getMinHeight();
				// getMaxHeight is one past the highest block, so a value of 320 gives a top
				// allowed Y of 319.
				int worldMax = world.getMaxHeight() - 1;

				if (min < worldMin)
					min = worldMin;
				if (max > worldMax)
					max = worldMax;

			}
			// With no world, the unclamped band is used. A y of 41 tested against -64..40 returns
			// false, which the spawn checks treat as out of range.
			return (y >= min && y <= max);
		}
	}

	/**
	 * Order matters here. The config file must exist before loadSettings reloads it, and the map
	 * default and pickedUpKey must be set before registerEvents lets the handlers run.
	 */
	@Override
	public void onEnable() {
		ensureConfigExists();
		// Makes getLong return 0 for players with no entry, which onPlayerDamage reads as no open
		// pearl window.
		pearlNoFallUntilMs.defaultReturnValue(0L);
		pickedUpKey = new NamespacedKey(this, "picked_up_item_drop_block");
		loadSettings();
		Bukkit.getPluginManager().registerEvents(this, this);
		// Prunes expired pearl entries on the global region scheduler every 200 ticks, about ten
		// seconds, after a first delay of the same length.
		getServer().getGlobalRegionScheduler().runAtFixedRate(this, task -> {
			prunePearlMap();
		}, 10 * 20L, 10 * 20L);
		getLogger().info("MobDropRule enabled");
	}

	/**
	 * Drops all open pearl windows; they live only in memory.
	 */
	@Override
	public void onDisable() {
		pearlNoFallUntilMs.clear();
		getLogger().info("MobDropRule disabled");
	}

	/**
	 * Creates the data folder if needed. The bundled config.yml is copied from the plugin jar only
	 * when no file exists, so an edited file is never overwritten.
	 */
	private void ensureConfigExists() {
		if (!getDataFolder().exists())
			getDataFolder().mkdirs();
		File cfg = new File(getDataFolder(), "config.yml");
		if (!cfg.exists()) {
			saveResource("config.yml", false);
		}
	}

	/**
	 * Reads every setting into the fields; the second argument of each getter is the value used
	 * when the key is absent. It finishes with the controlled-mob ranges and the drop rules, which
	 * clear and rebuild their own maps.
	 */
	private void loadSettings() {
		// Rereads config.yml, so the getConfig calls below see the current file rather than the
		// cached copy.
		reloadConfig();
		blockCreeperExplosions = getConfig().getBoolean("settings.block-creeper-explosions", true);
		blockCreeperExplosionPrime = getConfig().getBoolean("settings.block-creeper-explosion-prime", false);
		blockChargedCreepers = getConfig().getBoolean("settings.block-charged-creepers", true);
		blockGhastFireballs = getConfig().getBoolean("settings.block-ghast-fireballs", true);
		blockGhastFireIgnite = getConfig().getBoolean("settings.block-ghast-fire-ignite", true);
		blockWitherSkullExplosions = getConfig().getBoolean("settings.block-wither-skull-explosions", true);
		blockWitherBlockBreaking = getConfig().getBoolean("settings.block-wither-block-breaking", true);
		blockWitherFireIgnite = getConfig().getBoolean("settings.block-wither-fire-ignite", true);
		blockDragonBlockBreaking = getConfig().getBoolean("settings.block-ender-dragon-block-breaking", true);
		blockEndermanBlockMoving = getConfig().getBoolean("settings.block-enderman-block-moving", true);
		blockEndermanTeleport = getConfig().getBoolean("settings.block-enderman-teleport", true);
		blockShulkerTeleport = getConfig().getBoolean("settings.block-shulker-teleport", true);
		blockRavagerGriefing = getConfig().getBoolean("settings.block-ravager-griefing", true);
		blockZombieDoorBreaking = getConfig().getBoolean("settings.block-zombie-door-breaking", true);
		blockBlazeFireIgnite = getConfig().getBoolean("settings.block-blaze-fire-ignite", true);
		blockMagmaCubeSplit = getConfig().getBoolean("settings.block-magma-cube-split", true);
		blockSlimeSplit = getConfig().getBoolean("settings.block-slime-split", true);
		blockMobProjectiles = getConfig().getBoolean("projectile-control.enabled", false);
		mobProjectileBlockedShooters = parseEntityTypeList(
				getConfig().getStringList("projectile-control.blocked-shooters"));
		blockHostileTargetPlayers = getConfig().getBoolean("target-control.block-hostile-targeting-players", false);
		blockHostileTargetVillagers = getConfig().getBoolean("target-control.block-hostile-targeting-villagers", false);
		blockMobItemPickup = getConfig().getBoolean("item-pickup-control.enabled", false);
		mobItemPickupBlockedTypes = parseEntityTypeList(getConfig().getStringList("item-pickup-control.blocked-types"));
		blockMobPickedUpItemDrops = getConfig().getBoolean("item-pickup-control.block-picked-up-item-drops", false);
		mobPickedUpItemDropBlockedTypes = parseEntityTypeList(
				getConfig().getStringList("item-pickup-control.drop-blocked-types"));
		blockMobPortals = getConfig().getBoolean("portal-control.enabled", false);
		mobPortalBlockedTypes = parseEntityTypeList(getConfig().getStringList("portal-control.blocked-types"));
		blockFarmlandTrample = getConfig().getBoolean("block-control.block-farmland-trample", true);
		blockMobPressurePlates = getConfig().getBoolean("block-control.block-mob-pressure-plates", false);
		blockSilverfishInfesting = getConfig().getBoolean("block-control.block-silverfish-infesting", true);
		blockEnderPearlTeleport = getConfig().getBoolean("ender-pearl-control.block-ender-pearl-teleport", false);
		blockEnderPearlDamage = getConfig().getBoolean("ender-pearl-control.block-ender-pearl-damage", false);
		blockRaidTrigger = getConfig().getBoolean("raid-control.block-raid-trigger", false);
		blockBabyZombies = getConfig().getBoolean("zombie-control.block-baby-zombies", false);
		blockZombieReinforcements = getConfig().getBoolean("zombie-control.block-zombie-reinforcements", false);
		preventMobBurning = getConfig().getBoolean("combustion-control.prevent-burning", false);
		preventMobBurningTypes = parseEntityTypeList(
				getConfig().getStringList("combustion-control.prevent-burning-types"));
		forceMobBurning = getConfig().getBoolean("combustion-control.force-burning", false);
		forceMobBurningTypes = parseEntityTypeList(
				getConfig().getStringList("combustion-control.force-burning-types"));
		forceMobBurningTicks = getConfig().getInt("combustion-control.force-burning-ticks", 200);

		debug = getConfig().getBoolean("settings.debug", false);

		spawnControlEnabled = getConfig().getBoolean("spawn-control.enabled", true);
		spawnAllowCommandSpawns = getConfig().getBoolean("spawn-control.allow-command-spawns", true);

		spawnBlockNaturalSpawns = getConfig().getBoolean("spawn-control.block-natural-spawns", true);
		spawnBlockSpawnerSpawns = getConfig().getBoolean("spawn-control.block-spawner-spawns", true);
		spawnBlockEggSpawns = getConfig().getBoolean("spawn-control.block-egg-spawns", true);
		spawnCleanNewChunks = getConfig().getBoolean("spawn-control.clean-new-chunks", true);

		// The overworld accepts settings under either an overworld key or a world key; the
		// overworld key wins whenever it is present.
		spawnBlockAllOverworld = getBooleanWithFallback("spawn-control.worlds.overworld.block-all-hostile-mobs",
				"spawn-control.worlds.world.block-all-hostile-mobs", false);
		spawnBlockAllNether = getConfig().getBoolean("spawn-control.worlds.nether.block-all-hostile-mobs", false);
		spawnBlockAllEnd = getConfig().getBoolean("spawn-control.worlds.end.block-all-hostile-mobs", false);

		spawnBlockedOverworldMobs = parseEntityTypeList(getStringListWithFallback(
				"spawn-control.worlds.overworld.blocked-mobs", "spawn-control.worlds.world.blocked-mobs"));
		spawnBlockedNetherMobs = parseEntityTypeList(
				getConfig().getStringList("spawn-control.worlds.nether.blocked-mobs"));
		spawnBlockedEndMobs = parseEntityTypeList(getConfig().getStringList("spawn-control.worlds.end.blocked-mobs"));

		loadSpawnControlledMobSettings();
		loadDropControlSettings();
	}

	/**
	 * Uses contains rather than the value, so a primary key set to false still overrides a
	 * fallback set to true.
	 */
	private boolean getBooleanWithFallback(String primaryPath, String fallbackPath, boolean def) {
		if (getConfig().contains(primaryPath)) {
			return getConfig().getBoolean(primaryPath, def);
		}
		return getConfig().getBoolean(fallbackPath, def);
	}

	/**
	 * Uses isList, so a primary key holding a non-list value falls through to the fallback path. A
	 * missing fallback gives an empty list.
	 */
	private List<String> getStringListWithFallback(String primaryPath, String fallbackPath) {
		if (getConfig().isList(primaryPath))
			return getConfig().getStringList(primaryPath);
		return getConfig().getStringList(fallbackPath);
	}

	/**
	 * Maps a world bucket to its block-all-hostile flag; a null key means no blanket block.
	 */
	private boolean isBlockAllHostileEnabled(WorldKey worldKey) {
		if (worldKey == null)
			return false;
		switch (worldKey) {
		case WORLD -> {
			return spawnBlockAllOverworld;
		}
		case NETHER -> {
			return spawnBlockAllNether;
		}
		case END -> {
			return spawnBlockAllEnd;
		}
		default -> {
			return false;
		}
		}
	}

	/**
	 * Collects materials by name suffix instead of a fixed list, so plate variants present in the
	 * running Material enum are included.
	 */
	private static EnumSet<Material> buildPressurePlateSet() {
		EnumSet<Material> set = EnumSet.noneOf(Material.class);
		for (Material m : Material.values()) {
			if (m == null)
				continue;
			if (m.name().endsWith("_PRESSURE_PLATE")) {
				set.add(m);
			}
		}
		return set;
	}

	/**
	 * Names are trimmed and upper-cased before Enum.valueOf, so " diamond " matches DIAMOND. Blank
	 * and null entries are skipped silently, and unknown names are logged and skipped, so one typo
	 * never drops the whole list.
	 */
	private EnumSet<Material> parseMaterialList(List<String> list) {
		EnumSet<Material> set = EnumSet.noneOf(Material.class);
		if (list == null)
			return set;
		for (String raw : list) {
			if (raw == null)
				continue;
			String name = raw.trim().toUpperCase();
			if (name.isEmpty())
				continue;
			try {
				Material mat = Material.valueOf(name);
				set.add(mat);
			} catch (IllegalArgumentException ex) {
				getLogger().warning("Unknown Material in config: " + raw);
			}
		}
		return set;
	}

	/**
	 * Rebuilds dropRules from drop-control.mobs. Each child key is an entity type name, and its
	 * section may hold replace-default-drops, remove-drops, add-drops and xp. Rules are loaded
	 * even when drop control is off, but applyDropControl ignores them then.
	 */
	private void loadDropControlSettings() {
		dropControlEnabled = getConfig().getBoolean("drop-control.enabled", false);
		// Cleared first, so that after a reload a mob removed from the file loses its rule.
		dropRules.clear();

		ConfigurationSection mobsSec = getConfig().getConfigurationSection("drop-control.mobs");
		if (mobsSec == null)
			return;

		// getKeys(false) lists only the direct children, which are the mob names, not their nested
		// settings.
		for (String mobKey : mobsSec.getKeys(false)) {
			if (mobKey == null)
				continue;
			String mobName = mobKey.trim().toUpperCase();
			if (mobName.isEmpty())
				continue;

			EntityType mobType;
			try {
				mobType = EntityType.valueOf(mobName);
			} catch (IllegalArgumentException ex) {
				getLogger().warning("Unknown EntityType in drop-control.mobs: " + mobKey);
				continue;
			}

			ConfigurationSection mobSec = mobsSec.getConfigurationSection(mobKey);
			if (mobSec == null)
				continue;

			boolean replace = mobSec.getBoolean("replace-default-drops", false);
			EnumSet<Material> remove = parseMaterialList(mobSec.getStringList("remove-drops"));

			List<DropEntry> add = new ArrayList<>();
			ConfigurationSection addSec = mobSec.getConfigurationSection("add-drops");
			if (addSec != null) {
				for (String matKey : addSec.getKeys(false)) {
					if (matKey == null)
						continue;
					String matName = matKey.trim().toUpperCase();
					if (matName.isEmpty())
						continue;
					Material mat;
					try {
						mat = Material.valueOf(matName);
					} catch (IllegalArgumentException ex) {
						getLogger().warning("Unknown Material in add-drops for " + mobType + ": " + matKey);
						continue;
					}

					ConfigurationSection dSec = addSec.getConfigurationSection(matKey);
					if (dSec == null) {
						getLogger().warning("add-drops entry for " + mobType + "." + matKey
								+ " must be a section with min/max");
						continue;
					}
					// max defaults to min, so an entry with only min: 3 always yields 3 items
					// before looting.
					int min = dSec.getInt("min", 1);
					int max = dSec.getInt("max", min);
					if (min < 0)
						min = 0;
					if (max < 0)
						max = 0;
					// After negatives are clamped, reversed bounds are swapped: min 5 with max 2
					// becomes 2..5 rather than an error.
					if (max < min) {
						int tmp = min;
						min = max;
						max = tmp;
					}
					// percentage chance (0..100); accepts e.g. 1, 5, 100
					double rawPercent = dSec.getDouble("chance", 100.0);
					if (rawPercent < 0.0)
						rawPercent = 0.0;
					if (rawPercent > 100.0)
						rawPercent = 100.0;
					// A chance of 150 is clamped to 100 and becomes probability 1.0; a chance of 5
					// becomes 0.05.
					double chanceProb = percentChanceToProbability(rawPercent);

					add.add(new DropEntry(mat, min, max, chanceProb));
				}
			}

			// A mob section with no valid add-drops still gets a rule, so its replace, remove and
			// xp settings still apply.
			dropRules.put(mobType, new MobDropRule(replace, remove, add, parseXpRule(mobSec, mobType)));
		}

		logDebug(() -> "Loaded drop-control rules: " + dropRules.size());
	}

	/**
	 * Converts a percentage to 0..1. NaN and infinite values give 0, so a malformed number
	 * disables the drop rather than guaranteeing it.
	 */
	private double percentChanceToProbability(double rawPercent) {
		if (Double.isNaN(rawPercent) || Double.isInfinite(rawPercent))
			return 0.0;
		if (rawPercent <= 0.0)
			return 0.0;
		if (rawPercent >= 100.0)
			return 1.0;
		return rawPercent / 100.0;
	}

	/**
	 * Returns null when there is no xp section, which applyXpRule reads as leaving the vanilla XP
	 * alone. min defaults to 0 and max to min; both then get the same clamping, swapping and
	 * percent handling as add-drops entries.
	 */
	private XpRule parseXpRule(ConfigurationSection mobSec, EntityType mobType) {
		if (!mobSec.isConfigurationSection("xp")) {
			return null;
		}

		ConfigurationSection xpSec = mobSec.getConfigurationSection("xp");
		int min = xpSec.getInt("min", 0);
		int max = xpSec.getInt("max", min);
		if (min < 0)
			min = 0;
		if (max < 0)
			max = 0;
		if (max < min) {
			int tmp = min;
			min = max;
			max = tmp;
		}
		double rawPercent = xpSec.getDouble("chance", 100.0);
		if (rawPercent < 0.0)
			rawPercent = 0.0;
		if (rawPercent > 100.0)
			rawPercent = 100.0;

		double chance = percentChanceToProbability(rawPercent);
		// These copies are effectively final, so the debug lambda can capture them.
		int finalMin = min;
		int finalMax = max;
		double finalPercent = rawPercent;
		logDebug(() -> "Loaded xp rule for " + mobType + ": min=" + finalMin + " max=" + finalMax + " chance="
				+ finalPercent + "%");
		return new XpRule(min, max, chance);
	}

	/**
	 * Edits the event's live drop list in place. The steps run in a fixed order: clear when
	 * replacing, strip removed materials, append extra drops, then apply the XP rule. Because
	 * removal runs before adding, remove-drops never strips an add-drops item of the same
	 * material.
	 */
	private void applyDropControl(EntityDeathEvent e, LivingEntity le) {
		if (!dropControlEnabled)
			return;
		if (e == null || le == null)
			return;

		// Drop rules are looked up by exact entity type; a type without a rule returns before
		// anything is changed.
		MobDropRule rule = dropRules.get(le.getType());
		if (rule == null)
			return;

		List<ItemStack> drops = e.getDrops();
		if (drops == null)
			return;

		// replace vanilla drops entirely
		if (rule.replaceDefaultDrops) {
			drops.clear();
		}

		// remove specific materials from drops
		if (rule.removeDrops != null && !rule.removeDrops.isEmpty() && !drops.isEmpty()) {
			// Walks backwards, so removing index i does not shift the entries still to be visited.
			for (int i = drops.size() - 1; i >= 0; i--) {
				ItemStack it = drops.get(i);
				if (it == null)
					continue;
				Material t = it.getType();
				if (t == Material.AIR)
					continue;
				if (rule.removeDrops.contains(t)) {
					drops.remove(i);
				}
			}
		}

		// add extra drops
		if (rule.addDrops != null && !rule.addDrops.isEmpty()) {
			int looting = getLootingLevel(le); // looting enchant level of the killer's main-hand item
			ThreadLocalRandom rnd = ThreadLocalRandom.current();

			for (DropEntry de : rule.addDrops) {
				if (de == null || de.material == null || de.material == Material.AIR)
					continue;

				// chance gate first
				if (de.chance < 1.0) {
					// nextDouble lies in [0,1), so with a chance of 0.05 about 5 rolls in 100
					// pass. A chance of 1.0 skips the roll entirely.
					if (rnd.nextDouble() > de.chance)
						continue;
				}

				int amount;
				// Both bounds are inclusive, hence max + 1: min 1 with max 3 draws 1, 2 or 3.
				if (de.max <= de.min) {
					amount = de.min;
				} else {
					amount = rnd.nextInt(de.min, de.max + 1);
				}

				// Looting bonus for the mob's defined drops
				if (looting > 0 && amount > 0) {
					// Adds 0..looting extra items, and only when the base amount is positive. With
					// looting 2 and a base of 1..3, the final count is 1..5.
					amount += rnd.nextInt(looting + 1);
				}

				if (amount <= 0)
					continue;

				// split into stacks as needed
				int maxStack = Math.max(1, de.material.getMaxStackSize());
				int left = amount;
				while (left > 0) {
					int give = Math.min(left, maxStack);
					drops.add(new ItemStack(de.material, give));
					left -= give;
				}
			}
		}

		// XP is applied whenever the mob has a rule, even if it has no add-drops.
		applyXpRule(e, le, rule.xpRule);
	}

	/**
	 * A failed chance roll sets the dropped XP to 0 instead of keeping the vanilla amount. A
	 * passing roll replaces the vanilla amount with a value drawn from the inclusive range.
	 */
	private void applyXpRule(EntityDeathEvent e, LivingEntity le, XpRule rule) {
		if (rule == null)
			return;

		ThreadLocalRandom rnd = ThreadLocalRandom.current();
		if (rule.chance < 1.0 && rnd.nextDouble() > rule.chance) {
			e.setDroppedExp(0);
			logDebug(() -> "XP chance roll failed for " + le.getType() + " at " + le.getLocation() + " — set to 0");
			return;
		}

		// This is the same inclusive draw as for drops: min 2 with max 5 gives 2 to 5.
		int xp = (rule.max <= rule.min) ? rule.min : rnd.nextInt(rule.min, rule.max + 1);
		xp = Math.max(0, xp);
		e.setDroppedExp(xp);
		int finalXp = xp;
		logDebug(() -> "Applied xp rule for " + le.getType() + " at " + le.getLocation() + ": " + finalXp + " xp");
	}

	/**
	 * Only a player killer counts. With no player killer, or an empty main hand, the level is 0
	 * and no bonus is added.
	 */
	private int getLootingLevel(LivingEntity dead) {
		if (dead == null)
			return 0;
		Player killer = dead.getKiller();
		if (killer == null)
			return 0;
		ItemStack weapon = killer.getInventory().getItemInMainHand();
		if (weapon == null)
			return 0;
		if (weapon.getType() == Material.AIR)
			return 0;
		return Math.max(0, weapon.getEnchantmentLevel(Enchantment.LOOTING));
	}

	/**
	 * Uses the same trimming and upper-casing as parseMaterialList, so "zombie" matches ZOMBIE. A
	 * null list yields an empty set, and unknown names are logged and skipped.
	 */
	private EnumSet<EntityType> parseEntityTypeList(List<String> list) {
		EnumSet<EntityType> set = EnumSet.noneOf(EntityType.class);
		if (list == null)
			return set;
		for (String raw : list) {
			if (raw == null)
				continue;
			String name = raw.trim().toUpperCase();
			if (name.isEmpty())
				continue;
			try {
				EntityType type = EntityType.valueOf(name);
				set.add(type);
			} catch (IllegalArgumentException ex) {
				getLogger().warning("Unknown EntityType in config: " + raw);
			}
		}
		return set;
	}

	/**
	 * Takes a supplier so that the message, which often formats locations, is built only when
	 * debug is on.
	 */
	private void logDebug(Supplier<String> msgSupplier) {
		if (!debug)
			return;
		if (msgSupplier == null)
			return;
		getLogger().info("[Debug] " + msgSupplier.get());
	}

	/**
	 * Sorts a world into one of the three rule buckets by environment alone, not by world name, so
	 * extra worlds share their environment's rules.
	 */
	private WorldKey getWorldKey(World world) {
		if (world == null)
			return WorldKey.WORLD;
		World.Environment env = world.getEnvironment();
		if (env == World.Environment.NETHER)
			return WorldKey.NETHER;
		if (env == World.Environment.THE_END)
			return WorldKey.END;
		return WorldKey.WORLD;
	}

	/**
	 * Decides whether a spawn reason is subject to the per-world rules at all. A false result lets
	 * the spawn through without any height, block-all or blocklist check. A null reason is treated
	 * as blockable.
	 */
	private boolean shouldBlockSpawnReason(CreatureSpawnEvent.SpawnReason reason) {
		if (reason == null)
			return true;

		// The command allowance is checked before the spawner and egg checks, so COMMAND and
		// CUSTOM spawns are never blocked while it is on, and always blockable while it is off.
		if (reason == CreatureSpawnEvent.SpawnReason.COMMAND || reason == CreatureSpawnEvent.SpawnReason.CUSTOM)
			return !spawnAllowCommandSpawns;

		// Spawner and egg reasons are blockable under their own flags, independent of the
		// natural-spawn flag below.
		if (spawnBlockSpawnerSpawns && (reason == CreatureSpawnEvent.SpawnReason.SPAWNER
				|| reason == CreatureSpawnEvent.SpawnReason.TRIAL_SPAWNER
				|| reason == CreatureSpawnEvent.SpawnReason.OMINOUS_ITEM_SPAWNER))
			return true;

		if (spawnBlockEggSpawns && (reason == CreatureSpawnEvent.SpawnReason.EGG
				|| reason == CreatureSpawnEvent.SpawnReason.DISPENSE_EGG
				|| reason == CreatureSpawnEvent.SpawnReason.SPAWNER_EGG))
			return true;

		// Any reason not named in the checks above or in the list below, such as BREEDING, is
		// never blockable.
		if (!spawnBlockNaturalSpawns)
			return false;

		return reason == CreatureSpawnEvent.SpawnReason.NATURAL || reason == CreatureSpawnEvent.SpawnReason.PATROL
				|| reason == CreatureSpawnEvent.SpawnReason.RAID
				|| reason == CreatureSpawnEvent.SpawnReason.REINFORCEMENTS
				|| reason == CreatureSpawnEvent.SpawnReason.NETHER_PORTAL
				|| reason == CreatureSpawnEvent.SpawnReason.VILLAGE_INVASION
				|| reason == CreatureSpawnEvent.SpawnReason.VILLAGE_DEFENSE
				|| reason == CreatureSpawnEvent.SpawnReason.SLIME_SPLIT
				|| reason == CreatureSpawnEvent.SpawnReason.DEFAULT;
	}

	/**
	 * Looks up the blocklist for the world bucket. The lists hold exact types, and an empty list
	 * blocks nothing.
	 */
	private boolean isMobBlockedInWorld(WorldKey worldKey, EntityType mobType) {
		if (worldKey == null || mobType == null)
			return false;
		switch (worldKey) {
		case WORLD -> {
			return spawnBlockedOverworldMobs.contains(mobType);
		}
		case NETHER -> {
			return spawnBlockedNetherMobs.contains(mobType);
		}
		case END -> {
			return spawnBlockedEndMobs.contains(mobType);
		}
		default -> {
			return false;
		}
		}
	}

	/**
	 * Only normal fire and soul fire count; other burning blocks are left as they are.
	 */
	private boolean isFire(Block b) {
		if (b == null)
			return false;
		Material m = b.getType();
		return m == Material.FIRE || m == Material.SOUL_FIRE;
	}

	/**
	 * Scans a cube with side 2r+1 around center. With radius 2 that is 5 by 5 by 5, or 125 blocks,
	 * and only fire and soul fire are turned to air.
	 */
	private void removeFireInCube(Block center, int radius) {
		if (center == null)
			return;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -radius; dy <= radius; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					Block b = center.getRelative(dx, dy, dz);
					if (isFire(b)) {
						b.setType(Material.AIR);
					}
				}
			}
		}
	}

	/**
	 * Clears fire around one or two blocks on the region that owns them, so that fire placed just
	 * after a fireball lands is also removed.
	 */
	private void scheduleFireCleanup(Block center1, Block center2) {
		if (center1 == null && center2 == null)
			return;

		// The region scheduler needs a location to pick the owning region; the first non-null
		// center supplies it.
		Location loc = (center1 != null) ? center1.getLocation() : center2.getLocation();

		// A one-element array lets the lambda count its runs. The task clears fire one tick and
		// two ticks after the hit, then cancels itself.
		final int[] runs = { 0 };
		getServer().getRegionScheduler().runAtFixedRate(this, loc, task -> {
			if (center1 != null)
				removeFireInCube(center1, 2);
			if (center2 != null)
				removeFireInCube(center2, 2);

			runs[0]++;
			if (runs[0] >= 2)
				task.cancel();
		}, 1L, 1L);
	}

	/**
	 * Shared filter for the optional type lists. A null type never matches, so an entity whose
	 * type cannot be read is never acted on.
	 */
	private boolean matchesTypeList(EnumSet<EntityType> set, EntityType type) {
		if (type == null)
			return false;
		if (set == null || set.isEmpty())
			return true; // empty => apply to all
		return set.contains(type);
	}

	/**
	 * Removes every drop that isSimilar, meaning the same item ignoring amount, to the mob's
	 * current main-hand, off-hand or armor item. The mark only records that the mob picked
	 * something up, so any equipped item that matches a drop is removed, however the mob got it.
	 */
	private void removeEquipmentFromDrops(List<ItemStack> drops, LivingEntity le) {
		if (drops == null || le == null)
			return;
		EntityEquipment eq = le.getEquipment();
		if (eq == null)
			return;

		ItemStack main = eq.getItemInMainHand();
		ItemStack off = eq.getItemInOffHand();
		ItemStack[] armor = eq.getArmorContents();

		// Walks backwards for the same index-shift reason as applyDropControl. Each drop is
		// removed at most once, because every match ends with continue or break.
		for (int i = drops.size() - 1; i >= 0; i--) {
			ItemStack d = drops.get(i);
			if (d == null || d.getType() == Material.AIR)
				continue;

			if (main != null && main.getType() != Material.AIR && d.isSimilar(main)) {
				drops.remove(i);
				continue;
			}
			if (off != null && off.getType() != Material.AIR && d.isSimilar(off)) {
				drops.remove(i);
				continue;
			}
			if (armor != null) {
				for (ItemStack a : armor) {
					if (a == null || a.getType() == Material.AIR)
						continue;
					if (d.isSimilar(a)) {
						drops.remove(i);
						break;
					}
				}
			}
		}

	}

	/**
	 * Removes windows whose end time has passed. The early isEmpty check avoids taking the map's
	 * lock when there is nothing to prune.
	 */
	private void prunePearlMap() {
		if (pearlNoFallUntilMs.isEmpty())
			return;
		long now = System.currentTimeMillis();

		// Entries are removed through the iterator so the map is not modified underneath the loop.
		// The map's lock is held for the whole loop, because region threads write it meanwhile.
		synchronized (pearlNoFallUntilMs) {
			var it = Object2LongMaps.fastIterator(pearlNoFallUntilMs);
			while (it.hasNext()) {
				var entry = it.next();
				if (entry.getLongValue() < now)
					it.remove();
			}
		}
	}

	// --- Block explosion sources ---

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onExplosionPrime(ExplosionPrimeEvent e) {
		// Cancelling the prime stops a creeper's explosion before it happens. By contrast,
		// onEntityExplode lets the blast happen and only spares the blocks.
		if (!blockCreeperExplosionPrime)
			return;
		Entity ent = e.getEntity();
		if (ent == null)
			return;
		if (ent.getType() == EntityType.CREEPER) {
			e.setCancelled(true);
			logDebug(() -> "Blocked creeper explosion prime at " + ent.getLocation());
		}
	}

	/**
	 * Only charging by lightning is cancelled; other power causes go through.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onCreeperPower(CreeperPowerEvent e) {
		if (!blockChargedCreepers)
			return;
		if (e.getEntity() == null)
			return;
		if (e.getCause() == CreeperPowerEvent.PowerCause.LIGHTNING) {
			e.setCancelled(true);
			logDebug(() -> "Blocked charged creeper at " + e.getEntity().getLocation());
		}
	}

	/**
	 * Cancels launches whose shooter is a non-player living entity in blocked-shooters, or any
	 * such shooter when that set is empty. Projectiles with no shooter, or a shooter that is not a
	 * LivingEntity, are left alone.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onProjectileLaunch(ProjectileLaunchEvent e) {
		if (!blockMobProjectiles)
			return;
		Projectile proj = e.getEntity();
		if (proj == null)
			return;

		ProjectileSource shooter = proj.getShooter();
		if (!(shooter instanceof LivingEntity le))
			return;
		if (le instanceof Player)
			return;

		EntityType shooterType = le.getType();
		if (!matchesTypeList(mobProjectileBlockedShooters, shooterType))
			return;

		e.setCancelled(true);
		logDebug(() -> "Blocked mob projectile launch: shooter=" + shooterType + " proj=" + proj.getType() + " at "
				+ proj.getLocation());
	}

	/**
	 * Only attackers that implement Enemy are filtered, so mobs that do not implement it still
	 * target freely. Players are checked before villagers, and a target matching neither enabled
	 * flag passes.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityTargetLivingEntity(EntityTargetLivingEntityEvent e) {
		if (!blockHostileTargetPlayers && !blockHostileTargetVillagers)
			return;

		Entity attacker = e.getEntity();
		if (!(attacker instanceof Enemy))
			return;
		LivingEntity target = e.getTarget();
		if (target == null)
			return;

		if (blockHostileTargetPlayers && target instanceof Player) {
			e.setCancelled(true);
			logDebug(() -> "Blocked hostile targeting player: attacker=" + attacker.getType() + " at "
					+ attacker.getLocation());
			return;
		}

		if (blockHostileTargetVillagers && target instanceof AbstractVillager) {
			e.setCancelled(true);
			logDebug(() -> "Blocked hostile targeting villager: attacker=" + attacker.getType() + " at "
					+ attacker.getLocation());
		}
	}

	/**
	 * When pickup blocking applies, it wins and the mob is not marked, because nothing was picked
	 * up. Otherwise a matching mob is marked, so onEntityDeath strips its equipment from the
	 * drops.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityPickupItem(EntityPickupItemEvent e) {
		LivingEntity le = e.getEntity();
		if (le == null)
			return;
		if (le instanceof Player)
			return;
		EntityType type = le.getType();

		if (blockMobItemPickup && matchesTypeList(mobItemPickupBlockedTypes, type)) {
			e.setCancelled(true);
			logDebug(() -> "Blocked mob item pickup: " + type + " at " + le.getLocation());
			return;
		}

		if (blockMobPickedUpItemDrops && matchesTypeList(mobPickedUpItemDropBlockedTypes, type)) {
			le.getPersistentDataContainer().set(pickedUpKey, PersistentDataType.BYTE, (byte) 1);
		}
	}

	/**
	 * Runs at HIGHEST without ignoreCancelled, so it works on the drop list as earlier listeners
	 * left it. Equipment is stripped before applyDropControl, so configured add-drops are never
	 * removed by an equipment match.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDeath(EntityDeathEvent e) {
		LivingEntity le = e.getEntity();
		if (le == null)
			return;

		if (blockMobPickedUpItemDrops && le.getPersistentDataContainer().has(pickedUpKey, PersistentDataType.BYTE)) {
			removeEquipmentFromDrops(e.getDrops(), le);
			// The mark is removed once it has been used.
			le.getPersistentDataContainer().remove(pickedUpKey);
			logDebug(() -> "Removed picked-up equipment drops for " + le.getType() + " at " + le.getLocation());

		}

		applyDropControl(e, le);
	}

	/**
	 * Players are never affected. The mob type must be in the portal set, or the set must be
	 * empty, for the portal trip to be cancelled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityPortal(EntityPortalEvent e) {
		if (!blockMobPortals)
			return;
		Entity ent = e.getEntity();
		if (ent == null)
			return;
		if (ent instanceof Player)
			return;
		EntityType type = ent.getType();
		if (!matchesTypeList(mobPortalBlockedTypes, type))
			return;

		e.setCancelled(true);
		logDebug(() -> "Blocked mob portal use: " + type + " at " + ent.getLocation());
	}

	/**
	 * Players are skipped. Only blocks in PRESSURE_PLATES are protected; any other block a mob
	 * interacts with is left alone.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityInteract(EntityInteractEvent e) {
		if (!blockMobPressurePlates)
			return;
		Entity ent = e.getEntity();
		if (ent == null)
			return;
		if (ent instanceof Player)
			return;

		Block b = e.getBlock();
		if (b == null)
			return;
		if (PRESSURE_PLATES.contains(b.getType())) {
			e.setCancelled(true);
			logDebug(() -> "Blocked mob pressure plate: " + ent.getType() + " on " + b.getType() + " at "
					+ b.getLocation());
		}
	}

	/**
	 * When enabled, every raid trigger is cancelled, with no check on the player or world.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onRaidTrigger(RaidTriggerEvent e) {
		if (!blockRaidTrigger)
			return;
		e.setCancelled(true);
		logDebug(() -> "Blocked raid trigger at " + e.getWorld().getName());
	}

	/**
	 * Handles only ender pearl teleports. Blocking the teleport takes priority; when the teleport
	 * goes ahead and damage blocking is on, it opens a short fall-damage window for the player,
	 * which onPlayerDamage consumes.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerTeleport(PlayerTeleportEvent e) {
		if (e.getCause() != PlayerTeleportEvent.TeleportCause.ENDER_PEARL)
			return;
		Player p = e.getPlayer();
		if (p == null)
			return;

		if (blockEnderPearlTeleport) {
			e.setCancelled(true);
			logDebug(() -> "Blocked ender pearl teleport for " + p.getName() + " from " + e.getFrom() + " to "
					+ e.getTo());
			return;
		}

		if (blockEnderPearlDamage) {
			long until = System.currentTimeMillis() + 1200L; // ~1.2s window
			// A later pearl overwrites the entry, so the window always runs from the newest
			// teleport.
			pearlNoFallUntilMs.put(p.getUniqueId(), until);
		}
	}

	/**
	 * Cancels fall damage while the window from the player's last pearl teleport is open.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerDamage(EntityDamageEvent e) {
		if (!blockEnderPearlDamage)
			return;
		if (!(e.getEntity() instanceof Player p))
			return;
		if (e.getCause() != EntityDamageEvent.DamageCause.FALL)
			return;

		long until = pearlNoFallUntilMs.getLong(p.getUniqueId());
		// 0 is the map's default return value, meaning no window was recorded.
		if (until == 0L)
			return;

		long now = System.currentTimeMillis();
		// Example: a teleport at t=1000 sets until=2200. A fall at 2100 is cancelled; a fall at
		// 2300 is not, and its stale entry is dropped. The entry is kept while open, so every fall
		// inside the window is cancelled.
		if (until >= now) {
			e.setCancelled(true);
			logDebug(() -> "Blocked ender pearl damage for " + p.getName() + " at " + p.getLocation());
		} else {
			pearlNoFallUntilMs.removeLong(p.getUniqueId());
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if (p == null)
			return;
		// Drops the window on quit, so the map keeps no entries for players who have left.
		pearlNoFallUntilMs.removeLong(p.getUniqueId());
	}

	/**
	 * Cancels combustion for non-player entities in the prevent list, or for all of them when the
	 * list is empty.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityCombust(EntityCombustEvent e) {
		if (!preventMobBurning)
			return;

		Entity ent = e.getEntity();
		if (ent == null)
			return;
		if (ent instanceof Player)
			return;

		EntityType type = ent.getType();
		if (!matchesTypeList(preventMobBurningTypes, type))
			return;

		e.setCancelled(true);
		logDebug(() -> "Blocked combustion for " + type + " at " + ent.getLocation());
	}

	/**
	 * Clearing blockList keeps the explosion and its entity damage but stops block breaking. The
	 * checks are chained on !stopBlocks, so only the first matching source logs. A fireball counts
	 * only when its shooter is a Ghast, so fireballs from any other shooter keep breaking blocks.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityExplode(EntityExplodeEvent e) {
		Entity ent = e.getEntity();
		if (ent == null)
			return;

		EntityType type = ent.getType();
		boolean stopBlocks = false;

		if (blockCreeperExplosions && type == EntityType.CREEPER) {
			stopBlocks = true;
			logDebug(() -> "Blocked creeper block damage at " + ent.getLocation().getBlockX() + ", "
					+ ent.getLocation().getBlockY() + ", " + ent.getLocation().getBlockZ());
		}

		if (!stopBlocks && blockGhastFireballs && (type == EntityType.FIREBALL || type == EntityType.SMALL_FIREBALL)
				&& ent instanceof Fireball fb) {
			ProjectileSource shooter = fb.getShooter();
			if (shooter instanceof Ghast) {
				stopBlocks = true;
				logDebug(() -> "Blocked ghast fireball block damage at " + ent.getLocation().getBlockX() + ", "
						+ ent.getLocation().getBlockY() + ", " + ent.getLocation().getBlockZ());
			}
		}

		if (!stopBlocks && blockWitherSkullExplosions && type == EntityType.WITHER_SKULL) {
			stopBlocks = true;
			logDebug(() -> "Blocked wither skull block damage at " + ent.getLocation().getBlockX() + ", "
					+ ent.getLocation().getBlockY() + ", " + ent.getLocation().getBlockZ());
		}

		if (!stopBlocks && blockWitherBlockBreaking && type == EntityType.WITHER) {
			stopBlocks = true;
			logDebug(() -> "Blocked wither explosion-style block damage at " + ent.getLocation().getBlockX() + ", "
					+ ent.getLocation().getBlockY() + ", " + ent.getLocation().getBlockZ());
		}

		if (!stopBlocks && blockDragonBlockBreaking && type == EntityType.ENDER_DRAGON) {
			stopBlocks = true;
			logDebug(() -> "Blocked ender dragon block damage at " + ent.getLocation().getBlockX() + ", "
					+ ent.getLocation().getBlockY() + ", " + ent.getLocation().getBlockZ());
		}

		if (stopBlocks) {
			e.blockList().clear();
		}
	}

	/**
	 * Has no setting: dropped item entities never take entity or block explosion damage, so items
	 * lying near any blast survive it.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onItemExplosionDamage(EntityDamageEvent e) {
		if (!(e.getEntity() instanceof Item))
			return;

		EntityDamageEvent.DamageCause cause = e.getCause();
		if (cause == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
				|| cause == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
			e.setCancelled(true);
		}
	}

	/**
	 * Each rule returns after cancelling, so the first matching rule wins. The farmland rule
	 * covers every non-player entity, but only for the FARMLAND to DIRT change. The other rules
	 * key on the entity type and cancel any block change that entity makes.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityChangeBlock(EntityChangeBlockEvent e) {
		Entity ent = e.getEntity();
		if (ent == null)
			return;

		EntityType type = ent.getType();

		if (blockFarmlandTrample && e.getBlock().getType() == Material.FARMLAND && e.getTo() == Material.DIRT
				&& !(ent instanceof Player)) {
			e.setCancelled(true);
			logDebug(() -> "Blocked farmland trample by " + type + " at " + e.getBlock().getLocation());
			return;
		}

		if (blockSilverfishInfesting && type == EntityType.SILVERFISH) {
			e.setCancelled(true);
			logDebug(() -> "Blocked silverfish block change at " + e.getBlock().getLocation());
			return;
		}

		if (blockEndermanBlockMoving && type == EntityType.ENDERMAN) {
			e.setCancelled(true);
			logDebug(() -> "Blocked enderman block change at " + e.getBlock().getLocation());
			return;
		}

		if (blockWitherBlockBreaking && type == EntityType.WITHER) {
			e.setCancelled(true);
			logDebug(() -> "Blocked wither block change at " + e.getBlock().getLocation());
			return;
		}

		if (blockDragonBlockBreaking && type == EntityType.ENDER_DRAGON) {
			e.setCancelled(true);
			logDebug(() -> "Blocked ender dragon block change at " + e.getBlock().getLocation());
			return;
		}

		if (blockRavagerGriefing && type == EntityType.RAVAGER) {
			e.setCancelled(true);
			logDebug(() -> "Blocked ravager block change at " + e.getBlock().getLocation());
		}
	}

	/**
	 * Only the four listed zombie types are stopped; door breaking by any other entity type goes
	 * through.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityBreakDoor(EntityBreakDoorEvent e) {
		if (!blockZombieDoorBreaking)
			return;

		var entity = e.getEntity();
		if (entity == null)
			return;

		EntityType type = entity.getType();
		if (type == EntityType.ZOMBIE || type == EntityType.HUSK || type == EntityType.DROWNED
				|| type == EntityType.ZOMBIE_VILLAGER) {
			e.setCancelled(true);
			logDebug(() -> "Blocked zombie-type door breaking at " + e.getBlock().getLocation());
		}
	}

	/**
	 * Only ignitions caused by explosions or fireballs are considered, so fire lit for any other
	 * cause passes. A fireball is judged by its shooter first, then a blaze as the direct igniter,
	 * then a wither or its skull.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onBlockIgnite(BlockIgniteEvent e) {
		if (!blockBlazeFireIgnite && !blockGhastFireIgnite && !blockWitherFireIgnite)
			return;

		BlockIgniteEvent.IgniteCause cause = e.getCause();
		if (cause != BlockIgniteEvent.IgniteCause.EXPLOSION && cause != BlockIgniteEvent.IgniteCause.FIREBALL)
			return;

		Entity igniter = e.getIgnitingEntity();
		if (igniter instanceof Fireball fb) {
			ProjectileSource shooter = fb.getShooter();
			if (blockGhastFireIgnite && shooter instanceof Ghast) {
				e.setCancelled(true);
				logDebug(() -> "Blocked ghast fire ignition at " + e.getBlock().getLocation());
				return;
			}
			if (blockBlazeFireIgnite && shooter instanceof Blaze) {
				e.setCancelled(true);
				logDebug(() -> "Blocked blaze fire ignition at " + e.getBlock().getLocation());
				return;
			}
		}

		if (blockBlazeFireIgnite && igniter instanceof Blaze) {
			e.setCancelled(true);
			logDebug(() -> "Blocked blaze fire ignition (direct blaze) at " + e.getBlock().getLocation());
			return;
		}

		if (blockWitherFireIgnite && igniter != null) {
			EntityType type = igniter.getType();
			if (type == EntityType.WITHER_SKULL || type == EntityType.WITHER) {
				e.setCancelled(true);
				logDebug(() -> "Blocked wither fire ignition at " + e.getBlock().getLocation());
			}
		}
	}

	/**
	 * After a ghast or blaze fireball hits, fire around the impact is cleared over the next two
	 * ticks, but only when the matching ignite setting is on.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onProjectileHit(ProjectileHitEvent e) {
		Projectile proj = e.getEntity();
		if (proj == null)
			return;

		EntityType pType = proj.getType();
		if (pType != EntityType.SMALL_FIREBALL && pType != EntityType.FIREBALL)
			return;

		ProjectileSource shooter = proj.getShooter();
		if (shooter == null)
			return;

		boolean cleanup = false;
		if (blockBlazeFireIgnite && shooter instanceof Blaze)
			cleanup = true;
		if (blockGhastFireIgnite && shooter instanceof Ghast)
			cleanup = true;

		if (!cleanup)
			return;

		Block hitBlock = e.getHitBlock();
		BlockFace hitFace = e.getHitBlockFace();

		// When an entity was hit there is no hit block, so the block at the projectile's position
		// is used instead. When a block was hit, the neighbouring block on the struck face is
		// cleaned as well.
		Block center1 = (hitBlock != null) ? hitBlock : proj.getLocation().getBlock();
		Block center2 = null;
		if (hitBlock != null && hitFace != null)
			center2 = hitBlock.getRelative(hitFace);

		scheduleFireCleanup(center1, center2);
		logDebug(() -> "Scheduled fire cleanup for projectile hit at " + proj.getLocation());
	}

	/**
	 * Slimes and magma cubes have separate flags; any other splitting type is not affected.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onSlimeSplit(SlimeSplitEvent e) {
		if (e.getEntity() == null)
			return;
		EntityType type = e.getEntity().getType();

		if (blockSlimeSplit && type == EntityType.SLIME) {
			e.setCancelled(true);
			logDebug(() -> "Blocked slime split at " + e.getEntity().getLocation());
			return;
		}

		if (blockMagmaCubeSplit && type == EntityType.MAGMA_CUBE) {
			e.setCancelled(true);
			logDebug(() -> "Blocked magma cube split at " + e.getEntity().getLocation());
		}
	}

	// --- Spawn control + chunk load cleanup + combined extended controls ---

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onCreatureSpawn(CreatureSpawnEvent e) {
		// The steps run in order, and each cancel returns. The reinforcement and baby-zombie
		// checks apply to every spawn reason, even with spawn control off. Forced burning then
		// sets fire ticks. Spawn control continues only for blockable reasons, then tests the
		// height range, block-all-hostile and the world blocklist.
		if (blockZombieReinforcements
				&& e.getSpawnReason() == CreatureSpawnEvent.SpawnReason.REINFORCEMENTS) {
			e.setCancelled(true);
			logDebug(() -> "Blocked reinforcement spawn: " + e.getEntityType() + " at " + e.getLocation());
			return;
		}

		// The instanceof test on Zombie also matches its Bukkit subinterfaces such as Husk and
		// Drowned, so their babies are blocked too.
		if (blockBabyZombies && e.getEntity() instanceof Zombie z && !z.isAdult()) {
			e.setCancelled(true);
			logDebug(() -> "Blocked baby zombie-type spawn: " + e.getEntityType() + " at " + e.getLocation());
			return;
		}

		if (forceMobBurning
				&& !forceMobBurningTypes.isEmpty()
				&& forceMobBurningTypes.contains(e.getEntityType())) {
			// Fire ticks are set on the spawning entity even if a later step cancels the spawn; a
			// negative configured value becomes 0.
			e.getEntity().setFireTicks(Math.max(0, forceMobBurningTicks));
		}

		if (!spawnControlEnabled)
			return;

		if (!shouldBlockSpawnReason(e.getSpawnReason()))
			return;

		World world = e.getLocation().getWorld();
		WorldKey worldKey = getWorldKey(world);
		EntityType mobType = e.getEntityType();

		// Example: for an overworld controlled zombie with maximum-y-height 40, a natural spawn at
		// y=50 is cancelled here, even if zombies are on no blocklist.
		int y = e.getLocation().getBlockY();
		if (isControlledMobOutOfRange(world, worldKey, mobType, y)) {
			e.setCancelled(true);
			HeightRange r = getControlledRange(worldKey, mobType);
			logDebug(() -> "Blocked controlled-mob spawn (out of range) in " + worldKey + ": " + mobType + " y=" + y
					+ " allowed=" + (r == null ? "null" : (r.minY() + ".." + r.maxY())) + " reason="
					+ e.getSpawnReason());
			return;
		}

		// Only entities implementing Enemy are hit by block-all, so passive spawns are unaffected.
		if (isBlockAllHostileEnabled(worldKey)) {
			if (e.getEntity() instanceof Enemy) {
				e.setCancelled(true);
				logDebug(() -> "Blocked hostile spawn in " + worldKey + ": " + mobType + " reason="
						+ e.getSpawnReason());
				return;
			}
		}

		if (isMobBlockedInWorld(worldKey, mobType)) {
			e.setCancelled(true);
			logDebug(() -> "Blocked spawn in " + worldKey + ": " + mobType + " reason=" + e.getSpawnReason());
		}
	}

	/**
	 * Acts only on chunks generated during this load. No spawn-reason filter is used here, so
	 * every entity in a new chunk is tested against block-all, the blocklist and the height range.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChunkLoad(ChunkLoadEvent e) {
		if (!spawnControlEnabled)
			return;
		if (!spawnCleanNewChunks)
			return;
		if (!e.isNewChunk())
			return;

		World world = e.getWorld();
		WorldKey worldKey = getWorldKey(world);

		// The rules are tried in turn, and the first one that matches removes the entity.
		for (Entity ent : e.getChunk().getEntities()) {
			if (ent == null)
				continue;

			EntityType type = ent.getType();
			boolean remove = false;

			if (isBlockAllHostileEnabled(worldKey)) {
				if (ent instanceof Enemy)
					remove = true;
			}

			if (!remove && isMobBlockedInWorld(worldKey, type)) {
				remove = true;
			}

			if (!remove) {
				int y = ent.getLocation().getBlockY();
				if (isControlledMobOutOfRange(world, worldKey, type, y)) {
					remove = true;
				}
			}

			if (remove) {
				ent.remove();
				logDebug(() -> "Removed blocked mob from NEW chunk in " + worldKey + ": " + type);
			}
		}
	}

	/**
	 * Endermen and shulkers have separate flags, and each one cancels every teleport of that type,
	 * whatever its cause.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onEntityTeleport(EntityTeleportEvent e) {
		Entity ent = e.getEntity();
		if (ent == null)
			return;
		EntityType type = ent.getType();

		if (blockEndermanTeleport && type == EntityType.ENDERMAN) {
			e.setCancelled(true);
			logDebug(() -> "Blocked enderman teleport from " + e.getFrom() + " to " + e.getTo());
			return;
		}

		if (blockShulkerTeleport && type == EntityType.SHULKER) {
			e.setCancelled(true);
			logDebug(() -> "Blocked shulker teleport from " + e.getFrom() + " to " + e.getTo());
		}
	}

	/**
	 * Uses isConfigurationSection, so a primary key holding a plain value falls through to the
	 * fallback section.
	 */
	private ConfigurationSection getSectionWithFallback(String primaryPath, String fallbackPath) {
		if (getConfig().isConfigurationSection(primaryPath))
			return getConfig().getConfigurationSection(primaryPath);
		return getConfig().getConfigurationSection(fallbackPath);
	}

	/**
	 * Builds a height band for each mob section. At least one of minimum-y-height and
	 * maximum-y-height is required; an entry with neither is logged and skipped.
	 */
	private EnumMap<EntityType, HeightRange> parseControlledMobRanges(ConfigurationSection sec) {
		EnumMap<EntityType, HeightRange> out = new EnumMap<>(EntityType.class);
		if (sec == null)
			return out;

		for (String mobKey : sec.getKeys(false)) {
			if (mobKey == null)
				continue;

			String mobName = mobKey.trim().toUpperCase();
			if (mobName.isEmpty())
				continue;

			EntityType type;
			try {
				type = EntityType.valueOf(mobName);
			} catch (IllegalArgumentException ex) {
				getLogger().warning("Unknown EntityType in controlled-mobs: " + mobKey);
				continue;
			}

			ConfigurationSection mobSec = sec.getConfigurationSection(mobKey);
			if (mobSec == null) {
				getLogger().warning("controlled-mobs entry for " + type + " must be a section");
				continue;
			}

			boolean hasMin = mobSec.contains("minimum-y-height");
			boolean hasMax = mobSec.contains("maximum-y-height");
			if (!hasMin && !hasMax) {
				getLogger().warning(
						"controlled-mobs entry for " + type + " needs minimum-y-height and/or maximum-y-height");
				continue;
			}

			// A missing side becomes the widest possible value, so maximum-y-height: 40 alone
			// gives MIN_VALUE..40, which HeightRange.contains later clamps to the world.
			int min = mobSec.getInt("minimum-y-height", Integer.MIN_VALUE);
			int max = mobSec.getInt("maximum-y-height", Integer.MAX_VALUE);

			// Reversed bounds are swapped: 60 and 20 become 20..60.
			if (max < min) {
				int tmp = min;
				min = max;
				max = tmp;
			}

			out.put(type, new HeightRange(min, max));
		}

		return out;
	}

	/**
	 * Clears and refills the three final maps in place, so a reload drops types that were removed
	 * from the file.
	 */
	private void loadSpawnControlledMobSettings() {
		spawnControlledOverworldMobs.clear();
		spawnControlledNetherMobs.clear();
		spawnControlledEndMobs.clear();

		ConfigurationSection ow = getSectionWithFallback("spawn-control.worlds.overworld.controlled-mobs",
				"spawn-control.worlds.world.controlled-mobs");
		spawnControlledOverworldMobs.putAll(parseControlledMobRanges(ow));

		ConfigurationSection ne = getConfig().getConfigurationSection("spawn-control.worlds.nether.controlled-mobs");
		spawnControlledNetherMobs.putAll(parseControlledMobRanges(ne));

		ConfigurationSection en = getConfig().getConfigurationSection("spawn-control.worlds.end.controlled-mobs");
		spawnControlledEndMobs.putAll(parseControlledMobRanges(en));

		logDebug(() -> "Loaded spawn controlled-mobs: overworld=" + spawnControlledOverworldMobs.size() + " nether="
				+ spawnControlledNetherMobs.size() + " end=" + spawnControlledEndMobs.size());
	}

	/**
	 * A null result means the type has no band in that world, which isControlledMobOutOfRange
	 * treats as in range.
	 */
	private HeightRange getControlledRange(WorldKey worldKey, EntityType mobType) {
		if (worldKey == null || mobType == null)
			return null;
		return switch (worldKey) {
		case WORLD -> spawnControlledOverworldMobs.get(mobType);
		case NETHER -> spawnControlledNetherMobs.get(mobType);
		case END -> spawnControlledEndMobs.get(mobType);
		};
	}

	/**
	 * True only when the type has a band in this world and y falls outside it after clamping; a
	 * mob without a band is never out of range.
	 */
	private boolean isControlledMobOutOfRange(World world, WorldKey worldKey, EntityType mobType, int y) {
		HeightRange r = getControlledRange(worldKey, mobType);
		if (r == null)
			return false;
		return !r.contains(world, y);
	}
}
