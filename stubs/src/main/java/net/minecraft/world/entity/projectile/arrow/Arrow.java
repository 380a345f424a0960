// Stand-in for Minecraft's Arrow (not served): an arrow shot by an entity, carrying the effects it applies on hit.
package net.minecraft.world.entity.projectile.arrow;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends Entity {
	private final List<MobEffectInstance> effects = new ArrayList<>();
	private Entity owner;

	public Arrow(EntityType<? extends Arrow> type, Level level) {
		super(type, level);
	}

	/**
	 * The pickup item and weapon are ignored, while the game keeps both on the arrow.
	 */
	public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack weapon) {
		this(EntityType.ARROW, level);
		this.owner = owner;
		if (owner != null) setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
	}

	public Entity getOwner() { return owner; }
	public void addEffect(MobEffectInstance effect) { effects.add(effect); }
	public List<MobEffectInstance> getEffects() { return effects; }
}
