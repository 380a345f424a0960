// Stand-in for Minecraft's Biome (not served): biomes are told apart by their key only.
package net.minecraft.world.level.biome;

public final class Biome {
}
