// Stand-in for Minecraft's EntityType (not served): a factory, size and category per entity kind, registered by id; the kinds the mod and its tests name.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> {
	/**
	 * Only these kinds are registered in this stub, while the game registers every entity kind, so
	 * looking up any other id finds nothing.
	 */
	public static final EntityType<net.minecraft.server.level.ServerPlayer> PLAYER = register("player", Builder.<net.minecraft.server.level.ServerPlayer>createNothing(MobCategory.MISC).sized(0.6f, 1.8f));
	public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
	public static final EntityType<net.minecraft.world.entity.projectile.arrow.Arrow> ARROW = register("arrow", Builder.<net.minecraft.world.entity.projectile.arrow.Arrow>of(net.minecraft.world.entity.projectile.arrow.Arrow::new, MobCategory.MISC).sized(0.5f, 0.5f));
	public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", Display.TextDisplay::new, MobCategory.MISC, 0.0f, 0.0f);
	public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge> WIND_CHARGE = register("wind_charge", net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge::new, MobCategory.MISC, 0.3125f, 0.3125f);
	public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = register("armor_stand", net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f);
	public static final EntityType<net.minecraft.world.entity.projectile.LlamaSpit> LLAMA_SPIT = register("llama_spit", net.minecraft.world.entity.projectile.LlamaSpit::new, MobCategory.MISC, 0.25f, 0.25f);
	public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball> FIREBALL = register("fireball", net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball> SMALL_FIREBALL = register("small_fireball", net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball::new, MobCategory.MISC, 0.3125f, 0.3125f);
	public static final EntityType<net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball> SNOWBALL = register("snowball", net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball::new, MobCategory.MISC, 0.25f, 0.25f);
	public static final EntityType<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl> ENDER_PEARL = register("ender_pearl", net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl::new, MobCategory.MISC, 0.25f, 0.25f);
	public static final EntityType<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion> SPLASH_POTION = register("splash_potion", net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion::new, MobCategory.MISC, 0.25f, 0.25f);
	public static final EntityType<net.minecraft.world.entity.projectile.ShulkerBullet> SHULKER_BULLET = register("shulker_bullet", net.minecraft.world.entity.projectile.ShulkerBullet::new, MobCategory.MISC, 0.3125f, 0.3125f);
	public static final EntityType<net.minecraft.world.entity.projectile.EvokerFangs> EVOKER_FANGS = register("evoker_fangs", net.minecraft.world.entity.projectile.EvokerFangs::new, MobCategory.MISC, 0.5f, 0.8f);
	public static final EntityType<net.minecraft.world.entity.monster.zombie.Zombie> ZOMBIE = register("zombie", net.minecraft.world.entity.monster.zombie.Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
	public static final EntityType<net.minecraft.world.entity.monster.zombie.Husk> HUSK = register("husk", net.minecraft.world.entity.monster.zombie.Husk::new, MobCategory.MONSTER, 0.6f, 1.95f);
	public static final EntityType<net.minecraft.world.entity.monster.zombie.Drowned> DROWNED = register("drowned", net.minecraft.world.entity.monster.zombie.Drowned::new, MobCategory.MONSTER, 0.6f, 1.95f);
	public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> SKELETON = register("skeleton", net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER, 0.6f, 1.99f);
	public static final EntityType<net.minecraft.world.entity.monster.skeleton.Stray> STRAY = register("stray", net.minecraft.world.entity.monster.skeleton.Stray::new, MobCategory.MONSTER, 0.6f, 1.99f);
	public static final EntityType<net.minecraft.world.entity.monster.skeleton.WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", net.minecraft.world.entity.monster.skeleton.WitherSkeleton::new, MobCategory.MONSTER, 0.7f, 2.4f);
	public static final EntityType<net.minecraft.world.entity.monster.Creeper> CREEPER = register("creeper", net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER, 0.6f, 1.7f);
	public static final EntityType<net.minecraft.world.entity.monster.EnderMan> ENDERMAN = register("enderman", net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER, 0.6f, 2.9f);
	public static final EntityType<net.minecraft.world.entity.monster.Blaze> BLAZE = register("blaze", net.minecraft.world.entity.monster.Blaze::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final EntityType<net.minecraft.world.entity.monster.Ghast> GHAST = register("ghast", net.minecraft.world.entity.monster.Ghast::new, MobCategory.MONSTER, 4.0f, 4.0f);
	public static final EntityType<net.minecraft.world.entity.monster.Witch> WITCH = register("witch", net.minecraft.world.entity.monster.Witch::new, MobCategory.MONSTER, 0.6f, 1.95f);
	public static final EntityType<net.minecraft.world.entity.monster.illager.Pillager> PILLAGER = register("pillager", net.minecraft.world.entity.monster.illager.Pillager::new, MobCategory.MONSTER, 0.6f, 1.95f);
	public static final EntityType<net.minecraft.world.entity.monster.piglin.Piglin> PIGLIN = register("piglin", net.minecraft.world.entity.monster.piglin.Piglin::new, MobCategory.MONSTER, 0.6f, 1.95f);
	public static final EntityType<net.minecraft.world.entity.monster.warden.Warden> WARDEN = register("warden", net.minecraft.world.entity.monster.warden.Warden::new, MobCategory.MONSTER, 0.9f, 2.9f);
	public static final EntityType<net.minecraft.world.entity.animal.goat.Goat> GOAT = register("goat", net.minecraft.world.entity.animal.goat.Goat::new, MobCategory.CREATURE, 0.9f, 1.3f);
	public static final EntityType<net.minecraft.world.entity.animal.equine.Llama> LLAMA = register("llama", net.minecraft.world.entity.animal.equine.Llama::new, MobCategory.CREATURE, 0.9f, 1.87f);
	public static final EntityType<net.minecraft.world.entity.animal.golem.IronGolem> IRON_GOLEM = register("iron_golem", net.minecraft.world.entity.animal.golem.IronGolem::new, MobCategory.MISC, 1.4f, 2.7f);
	public static final EntityType<net.minecraft.world.entity.npc.villager.Villager> VILLAGER = register("villager", net.minecraft.world.entity.npc.villager.Villager::new, MobCategory.MISC, 0.6f, 1.95f);
	public static final EntityType<net.minecraft.world.entity.animal.fish.Pufferfish> PUFFERFISH = register("pufferfish", net.minecraft.world.entity.animal.fish.Pufferfish::new, MobCategory.WATER_AMBIENT, 0.7f, 0.7f);
	public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = register("wither", net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER, 0.9f, 3.5f);

	private final EntityFactory<T> factory;
	private final MobCategory category;
	private final float width, height;

	public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
		this.factory = factory;
		this.category = category;
		this.width = width;
		this.height = height;
	}

	private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
		return register(name, Builder.of(factory, category).sized(width, height));
	}

	private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
	}

	public T create(Level level, EntitySpawnReason reason) { return factory == null ? null : factory.create(this, level); }

	public MobCategory getCategory() { return category; }
	public float width() { return width; }
	public float height() { return height; }

	public String getDescriptionId() {
		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
		return id == null ? "entity.unregistered" : id.toLanguageKey("entity");
	}

	public Component getDescription() { return Component.translatable(getDescriptionId()); }

	/** The entity's loot table under loot_table/entities/, or none for an unregistered kind. */
	public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
		return id == null ? Optional.empty() : Optional.of(ResourceKey.create(Registries.LOOT_TABLE, id.withPrefix("entities/")));
	}

	@Override
	public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private final MobCategory category;
		private float width = 0.6f, height = 1.8f;

		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
			this.category = category;
		}

		public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

		public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }

		public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }

		/**
		 * The range is ignored here, as is the interval in updateInterval; the game's builder
		 * stores both for entity tracking.
		 */
		public Builder<T> clientTrackingRange(int range) { return this; }

		public Builder<T> updateInterval(int interval) { return this; }


		/**
		 * The key is ignored here; the game derives the description id and default loot table from
		 * it when building, while this stub looks the type up in the registry each time, so an
		 * unregistered instance gets "entity.unregistered" and no loot table.
		 */
		public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, category, width, height); }
	}
}
