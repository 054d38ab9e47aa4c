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
	private final EntityType type;
	private final Location location;
	private final UUID uniqueId = UUID.randomUUID();
	private final Map<NamespacedKey, Map.Entry<PersistentDataType<?, ?>, Object>> data = new HashMap<>();
	private int fireTicks;
	private boolean removed;

	protected StandInEntity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	/** Makes an entity of the type, of the kinds a Paper server gives that type. */
	@SuppressWarnings("unchecked")
	public static <T extends StandInEntity> T spawn(EntityType type, Location location) {
		return (T) switch (type) {
		case PLAYER -> new PlayerEntity(location);
		case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN -> new ZombieMob(type, location);
		case CREEPER -> new CreeperMob(type, location);
		case SLIME, MAGMA_CUBE -> new SlimeMob(type, location);
		case GHAST -> new GhastMob(type, location);
		case BLAZE -> new BlazeMob(type, location);
		case SKELETON, SPIDER, ENDERMAN, SILVERFISH, SHULKER, RAVAGER, WITHER, ENDER_DRAGON -> new Hostile(type, location);
		case VILLAGER -> new VillagerMob(type, location);
		case PIG, COW -> new Living(type, location);
		case ITEM -> new ItemEntity(type, location);
		case ARROW -> new ProjectileEntity(type, location);
		case FIREBALL, SMALL_FIREBALL, WITHER_SKULL -> new FireballEntity(type, location);
		};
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
		private ItemStack mainHand;
		private ItemStack offHand;
		private ItemStack[] armor = {};

		protected Living(EntityType type, Location location) {
			super(type, location);
		}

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
		protected Hostile(EntityType type, Location location) {
			super(type, location);
		}
	}

	public static class ZombieMob extends Living implements Zombie {
		private boolean adult = true;

		protected ZombieMob(EntityType type, Location location) {
			super(type, location);
		}

		public void setBaby() {
			adult = false;
		}

		@Override
		public boolean isAdult() {
			return adult;
		}
	}

	public static class CreeperMob extends Living implements Creeper {
		protected CreeperMob(EntityType type, Location location) {
			super(type, location);
		}
	}

	public static class SlimeMob extends Living implements Slime {
		protected SlimeMob(EntityType type, Location location) {
			super(type, location);
		}
	}

	public static class GhastMob extends Living implements Ghast {
		protected GhastMob(EntityType type, Location location) {
			super(type, location);
		}
	}

	public static class BlazeMob extends Living implements Blaze {
		protected BlazeMob(EntityType type, Location location) {
			super(type, location);
		}
	}

	public static class VillagerMob extends Living implements AbstractVillager {
		protected VillagerMob(EntityType type, Location location) {
			super(type, location);
		}
	}

	/** A player, whose inventory's main hand is the equipment's. */
	public static class PlayerEntity extends Living implements Player, PlayerInventory {
		protected PlayerEntity(Location location) {
			super(EntityType.PLAYER, location);
		}

		@Override
		public String getName() {
			return "Player-" + getUniqueId().toString().substring(0, 8);
		}

		@Override
		public PlayerInventory getInventory() {
			return this;
		}
	}

	public static class ItemEntity extends StandInEntity implements Item {
		protected ItemEntity(EntityType type, Location location) {
			super(type, location);
		}
	}

	public static class ProjectileEntity extends StandInEntity implements Projectile {
		private ProjectileSource shooter;

		protected ProjectileEntity(EntityType type, Location location) {
			super(type, location);
		}

		public void setShooter(ProjectileSource newShooter) {
			shooter = newShooter;
		}

		@Override
		public ProjectileSource getShooter() {
			return shooter;
		}
	}

	public static class FireballEntity extends ProjectileEntity implements Fireball {
		protected FireballEntity(EntityType type, Location location) {
			super(type, location);
		}
	}
}
