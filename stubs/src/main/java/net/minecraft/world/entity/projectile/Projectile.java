// Stand-in for Minecraft's Projectile (not served): an entity with an owner, launched along a direction.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
	private Entity owner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	public void setOwner(Entity owner) { this.owner = owner; }
	public Entity getOwner() { return owner; }

	/**
	 * Ignores inaccuracy, so unlike the game there is no random spread, and the yaw and pitch are
	 * left unchanged.
	 */
	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
	}

	public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
		Vec3 dir = Vec3.directionFromRotation(xRot + roll, yRot);
		shoot(dir.x, dir.y, dir.z, velocity, inaccuracy);
	}
}
