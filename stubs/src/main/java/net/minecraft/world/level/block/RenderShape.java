// Stand-in for Minecraft's RenderShape (not served).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
