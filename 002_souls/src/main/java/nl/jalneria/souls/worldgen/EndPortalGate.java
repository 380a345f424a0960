package nl.jalneria.souls.worldgen;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

/**
 * Deferred End-portal opening: frames whose eye was set are recorded, and
 * {@link #activateFilledFrames} later lights any portal whose frame ring is
 * complete.
 */
public final class EndPortalGate {

    /** Eye-filled End Portal Frames awaiting activation. Kept in memory only. */
    private static final Set<BlockPos> PENDING_FRAMES = new HashSet<>();

    private EndPortalGate() {
    }

    /**
     * Tracks a frame whose eye was just set but whose portal is held back.
     * Does NOT place the portal blocks.
     */
    public static void recordHeldBackFrame(BlockPos eyePos) {
        // immutable(): the caller may pass a mutable position that is reused later.
        PENDING_FRAMES.add(eyePos.immutable());
    }

    /**
     * Lights the portal for every pending frame whose ring is now complete in a
     * level where its chunk is loaded. Frames without a complete ring stay
     * pending.
     */
    public static void activateFilledFrames(MinecraftServer server) {
        // Returns early so the level loop is skipped when nothing is pending.
        if (PENDING_FRAMES.isEmpty()) {
            return;
        }
        // Snapshot first: entries are removed while iterating.
        for (BlockPos pos : List.copyOf(PENDING_FRAMES)) {
            boolean handled = false;
            // Pending positions carry no dimension, so every level is tried and the first one with
            // a complete ring wins.
            for (ServerLevel world : server.getAllLevels()) {
                // Block to chunk coordinates: x = -1 gives chunk -1, because >> rounds toward
                // negative infinity, unlike / 16.
                ChunkPos chunkPos = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
                // Frames in unloaded chunks are skipped for this level and stay pending if no
                // level matches.
                if (!world.hasChunk(chunkPos.x(), chunkPos.z())) {
                    continue;
                }
                BlockPattern.BlockPatternMatch result = EndPortalFrameBlock.getOrCreatePortalShape().find(world, pos);
                if (result != null) {
                    placePortal(world, result);
                    handled = true;
                    break;
                }
            }
            // Only frames whose portal was lit are dropped; the rest are checked again next call.
            if (handled) {
                PENDING_FRAMES.remove(pos);
            }
        }
    }

    /** Fills the 3x3 interior of the matched frame ring with end portal blocks. */
    public static void placePortal(ServerLevel world, BlockPattern.BlockPatternMatch result) {
        // Offset from the match's front-top-left corner to the first interior block; the 3x3 loop
        // covers the interior.
        BlockPos origin = result.getFrontTopLeft().offset(-3, 0, -3);
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                // Flag 2 sends the change to clients.
                world.setBlock(origin.offset(x, 0, z), Blocks.END_PORTAL.defaultBlockState(), 2);
            }
        }
    }

}
