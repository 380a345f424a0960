// Stand-in for Minecraft's BlockInWorld (not served): a position in a level, read when a pattern asks.
package net.minecraft.world.level.block.state.pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockInWorld {
    private final LevelReader level;
    private final BlockPos pos;

    public BlockInWorld(LevelReader level, BlockPos pos) { this.level = level; this.pos = pos; }

    public BlockState getState() { return level.getBlockState(pos); }
    public BlockEntity getEntity() { return level.getBlockEntity(pos); }
    public LevelReader getLevel() { return level; }
    public BlockPos getPos() { return pos; }
}
