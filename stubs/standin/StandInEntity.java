// Stand-in for a Paper server's entities, not the real ones: each EntityType is made of the kinds the API gives it.
package standin;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.projectiles.ProjectileSource;

public class StandInEntity implements Entity, PersistentDataContainer {
	private EntityType type;
	private Location location;
	private final UUID uniqueId = UUID.randomUUID();
	private final Map<NamespacedKey, Map.Entry<PersistentDataType<?, ?>, Object>> data = new HashMap<>();
	private int fireTicks;
	private boolean removed;

	/** Makes an entity of the type, of the kinds a Paper server gives that type. */
	@SuppressWarnings("unchecked")
	public static <T extends StandInEntity> T spawn(EntityType type, Location location) {
		StandInEntity entity = switch (type) {
		case PLAYER -> new PlayerEntity();
		case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN -> new ZombieMob();
		case CREEPER -> new CreeperMob();
		case SLIME, MAGMA_CUBE -> new SlimeMob();
		case GHAST -> new GhastMob();
		case BLAZE -> new BlazeMob();
		// These are only Enemy living entities here, with no interface of their own such as
		// Skeleton or Spider, so instanceof checks for those fail where on Paper they pass.
		case SKELETON, SPIDER, ENDERMAN, SILVERFISH, SHULKER, RAVAGER, WITHER, ENDER_DRAGON -> new Hostile();
		case VILLAGER -> new VillagerMob();
		case PIG, COW -> new Living();
		case ITEM -> new ItemEntity();
		case ARROW -> new ProjectileEntity();
		case FIREBALL, SMALL_FIREBALL, WITHER_SKULL -> new FireballEntity();
		};
		entity.type = type;
		entity.location = location;
		return (T) entity;
	}

	@Override
	public EntityType getType() {
		return type;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public void remove() {
		// Only sets the flag isRemoved reports; the entity stays otherwise unchanged, where Paper
		// takes it out of the world.
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}

	@Override
	public void setFireTicks(int ticks) {
		fireTicks = ticks;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	@Override
	public UUID getUniqueId() {
		return uniqueId;
	}

	@Override
	public PersistentDataContainer getPersistentDataContainer() {
		return this;
	}

	@Override
	public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> dataType, C value) {
		data.put(key, new AbstractMap.SimpleEntry<>(dataType, value));
	}

	@Override
	public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> dataType) {
		return data.containsKey(key) && data.get(key).getKey() == dataType;
	}

	@Override
	public void remove(NamespacedKey key) {
		data.remove(key);
	}

	/** A living entity, which is its own equipment. */
	public static class Living extends StandInEntity implements LivingEntity, EntityEquipment {
		private Player killer;
		/**
		 * Null until setEquipment is called, where Paper's getters give an air stack for an empty
		 * slot.
		 */
		private ItemStack mainHand;
		private ItemStack offHand;
		private ItemStack[] armor = {};

		public void setKiller(Player newKiller) {
			killer = newKiller;
		}

		public void setEquipment(ItemStack newMainHand, ItemStack newOffHand, ItemStack... newArmor) {
			mainHand = newMainHand;
			offHand = newOffHand;
			armor = newArmor;
		}

		@Override
		public Player getKiller() {
			return killer;
		}

		@Override
		public EntityEquipment getEquipment() {
			return this;
		}

		@Override
		public ItemStack getItemInMainHand() {
			return mainHand;
		}

		@Override
		public ItemStack getItemInOffHand() {
			return offHand;
		}

		@Override
		public ItemStack[] getArmorContents() {
			return armor;
		}
	}

	public static class Hostile extends Living implements Enemy {
	}

	public static class ZombieMob extends Living implements Zombie {
		private boolean adult = true;

		public void setBaby() {
			adult = false;
		}

		@Override
		public boolean isAdult() {
			return adult;
		}
	}

	public static class CreeperMob extends Living implements Creeper {
	}

	public static class SlimeMob extends Living implements Slime {
	}

	public static class GhastMob extends Living implements Ghast {
	}

	public static class BlazeMob extends Living implements Blaze {
	}

	public static class VillagerMob extends Living implements AbstractVillager {
	}

	/** A player, whose inventory's main hand is the equipment's. */
	public static class PlayerEntity extends Living implements Player, PlayerInventory {
		@Override
		public String getName() {
			// A made-up name built from the unique id, not a real account name.
			return "Player-" + getUniqueId().toString().substring(0, 8);
		}

		@Override
		public PlayerInventory getInventory() {
			return this;
		}
	}

	public static class ItemEntity extends StandInEntity implements Item {
	}

	public static class ProjectileEntity extends StandInEntity implements Projectile {
		private ProjectileSource shooter;

		public void setShooter(ProjectileSource newShooter) {
			shooter = newShooter;
		}

		@Override
		public ProjectileSource getShooter() {
			return shooter;
		}
	}

	public static class FireballEntity extends ProjectileEntity implements Fireball {
	}
}
