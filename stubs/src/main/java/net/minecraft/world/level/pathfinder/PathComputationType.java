// Stand-in for Minecraft's PathComputationType (not served).
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
