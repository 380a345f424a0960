// Stand-in for Minecraft's StructureTemplate (not served): a captured box of blocks that can be stamped into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }

    /** Captures the box at pos of the given size (block entities with their saved data). */
    public void fillFromWorld(Level level, BlockPos pos, Vec3i size, boolean withEntities, List<Block> toIgnore) {
        blocks.clear();
        this.size = size;
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        for (BlockPos p : BlockPos.betweenClosed(pos, pos.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1))) {
            BlockState state = level.getBlockState(p);
            if (toIgnore.contains(state.getBlock())) continue;
            BlockEntity be = level.getBlockEntity(p);
            CompoundTag nbt = be != null ? be.saveCustomOnly(level.registryAccess()) : null;
            blocks.add(new StructureBlockInfo(p.subtract(pos), state, nbt));
        }
    }

    public boolean placeInWorld(ServerLevel level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo info : blocks) {
            StructureBlockInfo placed = new StructureBlockInfo(info.pos().offset(offset), info.state(), info.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (placed != null) placed = processor.processBlock(placed);
            }
            if (placed == null) continue;
            level.setBlock(placed.pos(), placed.state(), flags);
            BlockEntity be = placed.nbt() != null ? level.getBlockEntity(placed.pos()) : null;
            if (be != null) {
                be.loadCustomOnly(placed.nbt(), level.registryAccess());
            }
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}
}
