// Stand-in for Minecraft's EvokerFangs (not served): fangs that bite after a warmup.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
	private int warmupDelayTicks;
	private LivingEntity owner;

	public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
		super(type, level);
	}

	public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
		super(EntityType.EVOKER_FANGS, level);
		this.warmupDelayTicks = warmupDelay;
		this.owner = owner;
		// The game takes the yaw in radians and stores it in degrees.
		snapTo(x, y, z, (float) Math.toDegrees(yRot), 0.0f);
	}

	public LivingEntity getOwner() { return owner; }
	public int getWarmupDelayTicks() { return warmupDelayTicks; }
}
