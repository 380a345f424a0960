// Stand-in for Minecraft's CrossbowAttackMob (not served).
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob {
	void setChargingCrossbow(boolean charging);
}
