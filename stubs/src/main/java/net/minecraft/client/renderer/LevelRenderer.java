// Stand-in for Minecraft's LevelRenderer (not served): packed light at a position; there is no light engine, so full light.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
