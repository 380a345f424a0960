// Stand-in for Minecraft's LargeFireball (not served).
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends AbstractHurtingProjectile {
	private int explosionPower = 1;

	public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
		super(type, level);
	}

	public LargeFireball(Level level, LivingEntity owner, Vec3 direction, int explosionPower) {
		super(EntityType.FIREBALL, owner, direction, level);
		this.explosionPower = explosionPower;
	}

	public int explosionPower() { return explosionPower; }
}
