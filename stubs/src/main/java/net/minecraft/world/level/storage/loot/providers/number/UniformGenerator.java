// Stand-in for Minecraft's UniformGenerator (not served): a uniform draw between two bounds.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record UniformGenerator(float min, float max) implements NumberProvider {
	public static UniformGenerator between(float min, float max) { return new UniformGenerator(min, max); }

	@Override
	public float getFloat(RandomSource random) { return min + random.nextFloat() * (max - min); }

	@Override
	public int getInt(RandomSource random) { return random.nextIntBetweenInclusive(Math.round(min), Math.round(max)); }
}
