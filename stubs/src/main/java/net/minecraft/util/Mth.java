// Stand-in for Minecraft's Mth (not served): math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    /**
     * Exact Math.sin here, where the game reads a precomputed table, so results may differ
     * slightly.
     */
    public static float sin(float value) { return (float) Math.sin(value); }

    public static float frac(float value) { return value - (float) Math.floor(value); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
}
