// Stand-in for Minecraft's BlockIgnoreProcessor (not served): skips the listed blocks when placing.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    /**
     * This ignores nothing here, unlike Minecraft, where this and STRUCTURE_AND_AIR skip structure
     * blocks.
     */
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor(List.of());
    public static final BlockIgnoreProcessor AIR = new BlockIgnoreProcessor(List.of(Blocks.AIR));
    public static final BlockIgnoreProcessor STRUCTURE_AND_AIR = new BlockIgnoreProcessor(List.of(Blocks.AIR));
    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = List.copyOf(toIgnore); }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(StructureTemplate.StructureBlockInfo info) {
        return toIgnore.contains(info.state().getBlock()) ? null : info;
    }
}
