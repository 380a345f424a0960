// Stand-in for Minecraft's StructureTemplate (not served): a loaded box of blocks that can be stamped into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }

    /** Reads the saved form: size, a palette of block states, and blocks (pos, palette index, block entity nbt). */
    public void load(CompoundTag tag) {
        // Only the single "palette" list is read, unlike Minecraft, which also accepts a
        // "palettes" list. Saved entities are never loaded.
        blocks.clear();
        ListTag sizeTag = tag.getListOrEmpty("size");
        size = new Vec3i(sizeTag.getIntOr(0, 0), sizeTag.getIntOr(1, 0), sizeTag.getIntOr(2, 0));
        ListTag paletteTag = tag.getListOrEmpty("palette");
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(readBlockState(paletteTag.getCompoundOrEmpty(i)));
        ListTag blocksTag = tag.getListOrEmpty("blocks");
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag block = blocksTag.getCompoundOrEmpty(i);
            ListTag pos = block.getListOrEmpty("pos");
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)),
                    palette.get(block.getIntOr("state", 0)), block.getCompound("nbt").orElse(null)));
        }
    }

    /** The named block's default state with the listed properties set; an unknown block is air, an unknown property is skipped. */
    private static BlockState readBlockState(CompoundTag entry) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(entry.getStringOr("Name", "minecraft:air")));
        BlockState state = (block != null ? block : Blocks.AIR).defaultBlockState();
        CompoundTag properties = entry.getCompoundOrEmpty("Properties");
        for (String name : properties.keySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
            if (property != null) state = withValue(state, property, properties.getStringOr(name, ""));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    /**
     * The pivot and random are ignored, and so is any rotation or mirroring. Each block lands at
     * its saved position plus offset, while Minecraft rotates and mirrors about the pivot as the
     * settings say.
     */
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
