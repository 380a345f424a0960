// Stand-in for Minecraft's MobEffectCategory (not served).
package net.minecraft.world.effect;

public enum MobEffectCategory {
	BENEFICIAL, HARMFUL, NEUTRAL
}
