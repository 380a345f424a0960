// Stand-in for Minecraft's ShulkerBullet (not served): a bullet homing on its target.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ShulkerBullet extends Projectile {
	private Entity finalTarget;

	public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) {
		super(type, level);
	}

	/**
	 * The axis is ignored and no first move direction is chosen, unlike the game.
	 */
	public ShulkerBullet(Level level, LivingEntity owner, Entity target, Direction.Axis axis) {
		super(EntityType.SHULKER_BULLET, level);
		setOwner(owner);
		setPos(owner.getX(), owner.getY(0.5), owner.getZ());
		this.finalTarget = target;
	}

	public Entity getTarget() { return finalTarget; }
}
