// Stand-in for Fabric API's BlockColorRegistry (not served): keeps the tint sources per block, by tint index.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

public final class BlockColorRegistry {
    private static final Map<Block, List<BlockTintSource>> SOURCES = new HashMap<>();

    private BlockColorRegistry() {}

    public static void register(List<BlockTintSource> tintSources, Block... blocks) {
        for (Block block : blocks) SOURCES.put(block, List.copyOf(tintSources));
    }

    public static List<BlockTintSource> get(Block block) {
        return SOURCES.getOrDefault(block, List.of());
    }
}
