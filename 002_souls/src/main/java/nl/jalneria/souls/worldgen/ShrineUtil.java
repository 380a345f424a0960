package nl.jalneria.souls.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Shared helpers for the shrine and altar structure placers. */
public final class ShrineUtil {

    /** Slot of the shrine barrel the soul book is stored in. */
    public static final int BARREL_CENTER_SLOT = 13;

    private ShrineUtil() {
    }

    /**
     * Places the template, skipping its air and structure-void blocks so the
     * existing blocks at those spots are kept.
     */
    public static void placeIgnoringAir(ServerLevel world, StructureTemplate template, BlockPos origin) {
        StructurePlaceSettings data = new StructurePlaceSettings()
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_AND_AIR);
        template.placeInWorld(world, origin, BlockPos.ZERO, data, world.getRandom(), Block.UPDATE_CLIENTS);
    }

    /**
     * Finds the first {@link BarrelBlockEntity} within the placed bounds, clears
     * its contents and loot table and stores the book in the center slot.
     *
     * @return the barrel's position, or {@code null} if the template has no barrel
     */
    public static BlockPos insertBookInBarrel(ServerLevel world, BlockPos origin, Vec3i size, ItemStack book) {
        BlockPos max = origin.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        for (BlockPos p : BlockPos.betweenClosed(origin, max)) {
            if (!(world.getBlockEntity(p) instanceof BarrelBlockEntity barrel)) {
                continue;
            }
            // Contents and loot table are cleared first so the barrel holds only the book.
            barrel.clearContent();
            barrel.setLootTable(null);
            // Slot 13 is the center of a barrel's 9x3 grid of 27 slots.
            barrel.setItem(BARREL_CENTER_SLOT, book);
            // Marks the block entity so the new contents are saved.
            barrel.setChanged();
            // Only the first barrel in iteration order gets the book; copied because the iterator
            // reuses its position.
            return p.immutable();
        }
        return null;
    }

    /**
     * Whether (x, z) is at least {@code minSpacing} blocks horizontally away
     * from every position in {@code existing}.
     */
    public static boolean farEnough(int x, int z, List<BlockPos> existing, int minSpacing) {
        // long avoids overflow: a delta of 50000 squares to 2.5 billion, past the int range.
        long minSq = (long) minSpacing * minSpacing;
        for (BlockPos pos : existing) {
            long dx = x - pos.getX();
            long dz = z - pos.getZ();
            // Strictly less, so exactly minSpacing away passes, and an empty list always passes.
            if (dx * dx + dz * dz < minSq) {
                return false;
            }
        }
        return true;
    }
}
