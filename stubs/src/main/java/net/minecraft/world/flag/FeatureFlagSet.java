// Stand-in for Minecraft's FeatureFlagSet (not served): a set of experimental features (only the vanilla set exists).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {}
}
