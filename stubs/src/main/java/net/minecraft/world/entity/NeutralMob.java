// Stand-in for Minecraft's NeutralMob (not served): persistent anger target and timer.
package net.minecraft.world.entity;

public interface NeutralMob {
	void setPersistentAngerTarget(EntityReference<LivingEntity> target);

	void startPersistentAngerTimer();

	void setTarget(LivingEntity target);
}
