// Stand-in for Minecraft's LivingEntity (not served): health, absorption, attributes with modifiers, effects, equipment and item use; hurt and death fire Fabric's living-entity events where the game does; death drops the loot table.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
	private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
	private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private float health;
	private float absorptionAmount;
	private boolean dead;
	private LivingEntity lastHurtByMob;
	private ItemStack useItem = ItemStack.EMPTY;
	private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
	public float xxa, yya, zza;
	protected boolean jumping;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.health = getMaxHealth();
	}

	// health
	public float getHealth() { return health; }
	public void setHealth(float health) { this.health = Math.max(0.0f, Math.min(health, getMaxHealth())); }
	public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
	public boolean isDeadOrDying() { return health <= 0.0f; }
	@Override
	public boolean isAlive() { return !isRemoved() && health > 0.0f; }
	public float getAbsorptionAmount() { return absorptionAmount; }
	public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0f, amount); }

	/** Damage the way the game's hurtServer does: ALLOW_DAMAGE may refuse it, ALLOW_DEATH may cancel a death, then die. */
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (isRemoved() || isDeadOrDying() || isInvulnerableTo(level, source)) return false;
		if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
		// The raw amount goes to absorption and then health here, with none of the armour,
		// enchantment, effect or hurt-cooldown reductions the game applies.
		float absorbed = Math.min(absorptionAmount, amount);
		absorptionAmount -= absorbed;
		health = Math.max(0.0f, health - (amount - absorbed));
		if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
		if (isDeadOrDying()) {
			if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return false;
			die(source);
			return true;
		}
		// Both damage values passed are the raw amount and blocked is always false, whereas the
		// game passes the base and the actually taken damage.
		ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
		return true;
	}

	public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
		return isInvulnerable() && !source.isCreativePlayerOrBypassesInvulnerability();
	}

	/** Death as the game ends it: marked dead, the loot table's drops fall, Fabric's AFTER_DEATH fires. */
	public void die(DamageSource source) {
		if (dead) return;
		dead = true;
		health = 0.0f;
		if (level() instanceof ServerLevel server) dropFromLootTable(server, source);
		ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
	}

	public boolean isDeadFlag() { return dead; }

	/** The type's loaded table rolled with the level's random; each stack falls where the body lies. */
	protected void dropFromLootTable(ServerLevel level, DamageSource source) {
		getType().getDefaultLootTable().ifPresent(key -> {
			for (ItemStack stack : level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(level.getRandom())) {
				ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
				item.setDefaultPickUpDelay();
				level.addFreshEntity(item);
			}
		});
	}

	@Override
	public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

	public void knockback(double strength, double dx, double dz) {
		Vec3 push = new Vec3(dx, 0.0, dz).normalize().scale(strength);
		// Knockback resistance is not applied here; the game scales the strength by it first and
		// skips a fully resisted push.
		setDeltaMovement(getDeltaMovement().x / 2.0 - push.x, onGround() ? Math.min(0.4, getDeltaMovement().y / 2.0 + strength) : getDeltaMovement().y, getDeltaMovement().z / 2.0 - push.z);
	}

	public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
	public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; }

	// attributes
	public AttributeInstance getAttribute(Holder<Attribute> attribute) {
		return attributes.computeIfAbsent(attribute, AttributeInstance::new);
	}
	public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }
	public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

	// effects
	public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
	public boolean addEffect(MobEffectInstance effect, Entity source) {
		// A new effect always replaces the old one of the same kind here; the game merges them and
		// may refuse an effect the entity cannot take.
		activeEffects.put(effect.getEffect(), effect);
		return true;
	}
	public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }
	public boolean removeAllEffects() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }
	public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
	public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
	public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(activeEffects.values()); }

	/** One game tick: timed effects count down and end. */
	@Override
	public void tick() {
		activeEffects.values().removeIf(e -> !e.tick());
	}

	// equipment and hands
	public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
	public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
	public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
	public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
	public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

	public boolean isUsingItem() { return !useItem.isEmpty(); }
	public InteractionHand getUsedItemHand() { return usedItemHand; }
	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = getItemInHand(hand);
		if (stack.isEmpty() || isUsingItem()) return;
		useItem = stack;
		usedItemHand = hand;
	}
	public void stopUsingItem() { useItem = ItemStack.EMPTY; }

	public void setJumping(boolean jumping) { this.jumping = jumping; }

	// body and head rotation, jumping, swinging
	private float yBodyRot, yHeadRot;
	public float getYHeadRot() { return yHeadRot; }
	public void setYHeadRot(float rot) { yHeadRot = rot; }
	public void setYBodyRot(float rot) { yBodyRot = rot; }
	public float getYBodyRot() { return yBodyRot; }
	/**
	 * Always 0.42 here; the game takes the jump strength attribute, scaled by the block underfoot,
	 * and adds a boost while sprinting.
	 */
	public void jumpFromGround() { setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z); }
	public void swing(InteractionHand hand) { swingingArm = hand; }
	public InteractionHand swingingArm;
	public boolean isPickable() { return !isRemoved(); }

	// riding and moving: a ridden entity takes its rider's input
	public void travel(Vec3 movementInput) { move(MoverType.SELF, getDeltaMovement()); }
	protected void tickRidden(Player controllingPlayer, Vec3 movementInput) { }
	protected Vec3 getRiddenInput(Player controllingPlayer, Vec3 movementInput) { return movementInput; }
	protected float getRiddenSpeed(Player controllingPlayer) { return getSpeed(); }
}
