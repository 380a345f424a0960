// Stand-in for Minecraft's Mob (not served): AI flags, target, brain, loot pickup and drop chances over LivingEntity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
	private boolean noAi, canPickUpLoot, aggressive, persistenceRequired;
	private LivingEntity target;
	private final Brain<?> brain = new Brain<>();
	private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
	}

	public boolean isNoAi() { return noAi; }
	public void setNoAi(boolean noAi) { this.noAi = noAi; }
	public boolean canPickUpLoot() { return canPickUpLoot; }
	public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
	public boolean isAggressive() { return aggressive; }
	public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
	public LivingEntity getTarget() { return target; }
	public void setTarget(LivingEntity target) { this.target = target; }
	public Brain<?> getBrain() { return brain; }

	/** A player's right click on this mob; plain mobs do nothing. */
	protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
		return net.minecraft.world.InteractionResult.PASS;
	}
	public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
	public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085f); }

	/** A mob's body goes away when it dies. */
	@Override
	public void die(net.minecraft.world.damagesource.DamageSource source) {
		super.die(source);
		remove(RemovalReason.KILLED);
	}
}
