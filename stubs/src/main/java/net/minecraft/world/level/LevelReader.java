// Stand-in for Minecraft's LevelReader (not served): block reads plus the level's height range, surface and biomes.
package net.minecraft.world.level;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getMinY();
    int getMaxY();
    /** The y just above the highest block counted by the heightmap kind in that column. */
    int getHeight(Heightmap.Types type, int x, int z);
    Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ);
    boolean hasChunk(int chunkX, int chunkZ);
    boolean isClientSide();
}
