// Stand-in for Minecraft's NumberProvider (not served): a number drawn for a loot roll.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
	float getFloat(RandomSource random);

	default int getInt(RandomSource random) { return Math.round(getFloat(random)); }
}
