// Stand-in for Minecraft's RandomSource (not served): a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only the draws listed, without the game's fork() and forkPositional(); each source wraps
 * one java.util.Random.
 */
public interface RandomSource {
	static RandomSource create() { return create(new Random().nextLong()); }

	static RandomSource create(long seed) {
		Random r = new Random(seed);
		return new RandomSource() {
			@Override public int nextInt() { return r.nextInt(); }
			@Override public int nextInt(int bound) { return r.nextInt(bound); }
			@Override public long nextLong() { return r.nextLong(); }
			@Override public boolean nextBoolean() { return r.nextBoolean(); }
			@Override public float nextFloat() { return r.nextFloat(); }
			@Override public double nextDouble() { return r.nextDouble(); }
			@Override public double nextGaussian() { return r.nextGaussian(); }
			@Override public void setSeed(long seed) { r.setSeed(seed); }
		};
	}

	int nextInt();

	int nextInt(int bound);

	default int nextIntBetweenInclusive(int min, int max) { return min + nextInt(max - min + 1); }

	default int nextInt(int min, int maxExclusive) { return min + nextInt(maxExclusive - min); }

	long nextLong();

	boolean nextBoolean();

	float nextFloat();

	double nextDouble();

	double nextGaussian();

	default double triangle(double mean, double spread) { return mean + spread * (nextDouble() - nextDouble()); }

	void setSeed(long seed);
}
