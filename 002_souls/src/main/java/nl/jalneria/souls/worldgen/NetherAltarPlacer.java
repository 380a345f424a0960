package nl.jalneria.souls.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * Places the Nether Soul Altar structures.
 *
 * <p>Up to three altars are placed at random spots within the placement radius
 * around (0, 0), kept apart by a minimum spacing. Each altar is searched for
 * with progressively looser biome requirements:
 *
 * <ul>
 *   <li>tier 0: the center and all four footprint corners are in soul sand valley;</li>
 *   <li>tier 1: only the center is in soul sand valley;</li>
 *   <li>tier 2: any biome.</li>
 * </ul>
 *
 * <p>Every tier needs a solid, fluid-free floor with enough air above it for the
 * whole template. Missing altars are retried on the next load. Generation can be
 * turned off in the config.
 */
public final class NetherAltarPlacer {

    public static final Identifier STRUCTURE_ID = Souls.id("nether_soul_altar");

    /** Nether altars the mod places. */
    private static final int MAX_INSTANCES = 3;
    /** Minimum horizontal distance between altars. */
    private static final int MIN_SPACING = 800;
    /** Outer placement radius around (0, 0). */
    private static final int RADIUS = 1250;
    /**
     * Cap on random samples per tier; most are rejected cheaply by spacing or biome before any
     * terrain scan.
     */
    private static final int MAX_ATTEMPTS = 6000;
    /** Cap on the expensive part of the search (terrain scans), not on attempts. */
    private static final int MAX_TERRAIN_SCANS = 48;

    /** Upper limit for the air column above a floor. */
    private static final int CEILING_LIMIT = 122;
    /** Lowest floor height to consider. */
    private static final int LAVA_FLOOR = 34;

    private NetherAltarPlacer() {
    }

    public static void init() {
        // The handler runs on the first tick a player is in the Nether, not at server start.
        DeferredWorldgen.whenPlayerEnters(Level.NETHER, NetherAltarPlacer::onServerStarted);
    }

    private static void onServerStarted(MinecraftServer server) {
        StructureGenState state = StructureGenState.get(server);
        // Copied so new placements can be appended and spaced against during this run.
        List<BlockPos> existing = new ArrayList<>(state.positions(CustomStructure.NETHER_SOUL_ALTAR.id));
        // A partly filled save continues from existing.size() instead of starting over.
        if (existing.size() >= MAX_INSTANCES || !CustomStructure.NETHER_SOUL_ALTAR.isGenerationEnabled()) {
            return;
        }

        ServerLevel nether = server.getLevel(Level.NETHER);
        if (nether == null) {
            return;
        }
        Optional<StructureTemplate> maybe = nether.getStructureManager().get(STRUCTURE_ID);
        if (maybe.isEmpty()) {
            Souls.LOGGER.warn("Nether altar structure '{}' not found (expected data/souls/structure/{}.nbt) - skipping.",
                    STRUCTURE_ID, STRUCTURE_ID.getPath());
            return;
        }
        StructureTemplate template = maybe.get();
        Vec3i size = template.getSize();
        // A zero-sized template would leave nothing to place and give negative bounds below.
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) {
            Souls.LOGGER.warn("Nether altar structure '{}' is empty - skipping.", STRUCTURE_ID);
            return;
        }

        // Only the missing altars are placed: one saved altar means two more searches.
        for (int i = existing.size(); i < MAX_INSTANCES; i++) {
            // Try the biome tiers from strictest to loosest.
            BlockPos origin = null;
            // Stops at the first tier that returns a spot.
            for (int tier = 0; origin == null && tier <= 2; tier++) {
                origin = findPlacement(nether, size, existing, tier);
            }
            if (origin == null) {
                Souls.LOGGER.warn("Only placed {}/{} Nether altars - no floor with clearance found within +-{} of (0,0) even without a biome requirement; will retry next load.",
                        i, MAX_INSTANCES, RADIUS);
                // Nothing is recorded for the remaining altars, so a later load searches for them
                // again.
                break;
            }

            StructurePlaceSettings placement = new StructurePlaceSettings();
            // Default settings add no processors, so the template's air replaces terrain, unlike
            // ShrineUtil.placeIgnoringAir.
            template.placeInWorld(nether, origin, BlockPos.ZERO, placement, nether.getRandom(), Block.UPDATE_CLIENTS);

            // Swap any active Soul Altar in the template for its deactivated form.
            BlockPos altarPos = deactivateAltar(nether, origin, size);
            if (altarPos == null) {
                // No altar in the template: place one at the center.
                altarPos = placeCenterAltar(nether, origin, size);
            }
            // Runs after placement, so it reads the placed bottom layer.
            fillFoundation(nether, origin, size);

            // Record the altar position, or the origin when no altar could be placed.
            BlockPos record = altarPos != null ? altarPos : origin;
            state.add(CustomStructure.NETHER_SOUL_ALTAR.id, record);
            // Spacing for later altars is measured from this recorded position, not from the
            // sampled center.
            existing.add(record);
            Souls.LOGGER.info("Generated Nether Soul Altar #{} at {}.", existing.size(), record);
        }
    }

    /**
     * Samples random candidate centers for the given tier and returns the
     * placement origin (the template's local (0,0,0) maps here), or
     * {@code null} if no qualifying spot was found.
     */
    private static BlockPos findPlacement(ServerLevel nether, Vec3i size, List<BlockPos> existing, int tier) {
        // Unseeded, so placements differ between worlds with the same seed and between retries.
        RandomSource random = RandomSource.create();
        // Keeps the footprint inside the radius: a 15-wide template gives span 2470 and centers
        // from -1235 to 1234.
        int margin = Math.max(size.getX(), size.getZ());
        int span = 2 * (RADIUS - margin);
        // nextInt needs a positive bound; this covers templates at least RADIUS wide.
        if (span <= 0) {
            span = 1;
        }

        int terrainScans = 0;
        // Stops on either cap; only samples that pass spacing and biome count toward
        // MAX_TERRAIN_SCANS.
        for (int attempt = 0; attempt < MAX_ATTEMPTS && terrainScans < MAX_TERRAIN_SCANS; attempt++) {
            int cx = -RADIUS + margin + random.nextInt(span);
            int cz = -RADIUS + margin + random.nextInt(span);
            if (!ShrineUtil.farEnough(cx, cz, existing, MIN_SPACING)) {
                continue;
            }
            // Center to corner: a 15-wide template centered at x = 100 starts at x = 93.
            int originX = cx - size.getX() / 2;
            int originZ = cz - size.getZ() / 2;

            // Tier-specific biome gate: tier 0 checks the center and the footprint
            // corners, tier 1 only the center, tier 2 nothing.
            if (!biomeGateOk(nether, cx, cz, originX, originZ, size, tier)) {
                continue;
            }
            // Counted before scanning, so scans that find no floor also use up the budget.
            terrainScans++;

            int floorTop = findFloorWithClearance(nether, cx, cz, size.getY());
            if (floorTop == Integer.MIN_VALUE) {
                continue;
            }
            // One above the floor, so the template's bottom layer rests on it.
            return new BlockPos(originX, floorTop + 1, originZ);
        }
        return null;
    }

    /**
     * Tier 0 corner samples lie at originX + size, one block past the footprint's last column.
     */
    private static boolean biomeGateOk(ServerLevel nether, int cx, int cz,
                                       int originX, int originZ, Vec3i size, int tier) {
        // Last resort: terrain still needs headroom, only the biome gate is gone.
        if (tier >= 2) {
            return true;
        }
        // Tier 1: only the center must be in soul sand valley.
        if (!isSoulSandValley(nether, cx, cz)) {
            return false;
        }
        if (tier >= 1) {
            return true;
        }
        // Tier 0: all four footprint corners must be in soul sand valley as well.
        return isSoulSandValley(nether, originX, originZ)
                && isSoulSandValley(nether, originX + size.getX(), originZ)
                && isSoulSandValley(nether, originX, originZ + size.getZ())
                && isSoulSandValley(nether, originX + size.getX(), originZ + size.getZ());
    }

    /**
     * Biome coordinates are quarter-block: block x = 100 is quart 25, and quart y 16 is block
     * height 64.
     */
    private static boolean isSoulSandValley(ServerLevel nether, int blockX, int blockZ) {
        // Samples the biome noise directly at quart resolution instead of a loaded chunk.
        return nether.getUncachedNoiseBiome(blockX >> 2, 16, blockZ >> 2).is(Biomes.SOUL_SAND_VALLEY);
    }

    /**
     * Scans the column downward for the highest solid, fluid-free floor whose
     * {@code height} blocks above are all air, staying below the ceiling limit
     * and above the lava floor.
     */
    private static int findFloorWithClearance(ServerLevel nether, int x, int z, int height) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Starts where the air column ends at CEILING_LIMIT: height 10 scans y from 112 down to
        // 34. A height above 88 means no floor is ever found.
        for (int y = CEILING_LIMIT - height; y >= LAVA_FLOOR; y--) {
            BlockState floor = nether.getBlockState(pos.set(x, y, z));
            // Needs a motion-blocking block with no fluid, so lava and waterlogged blocks are
            // rejected.
            if (!floor.blocksMotion() || !floor.getFluidState().isEmpty()) {
                continue;
            }
            boolean clear = true;
            for (int yy = y + 1; yy <= y + height; yy++) {
                // Only true air counts; any other block in the column rejects this floor.
                if (!nether.getBlockState(pos.set(x, yy, z)).isAir()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                return y;
            }
        }
        // Sentinel for no floor; the caller checks for it.
        return Integer.MIN_VALUE;
    }

    /**
     * Deactivates every Soul Altar found within the placed structure bounds and
     * returns the last position found, or {@code null} if none exist.
     */
    private static BlockPos deactivateAltar(ServerLevel world, BlockPos origin, Vec3i size) {
        // Inclusive corner, so betweenClosed covers exactly size blocks per axis.
        BlockPos max = origin.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        BlockPos altarPos = null;
        for (BlockPos p : BlockPos.betweenClosed(origin, max)) {
            if (world.getBlockState(p).is(ModBlocks.SOUL_ALTAR)) {
                // Copied because betweenClosed reuses one mutable position.
                altarPos = p.immutable();
                world.setBlock(altarPos, ModBlocks.SOUL_ALTAR_DEACTIVATED.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Every altar is deactivated, but only the last one found is returned.
        return altarPos;
    }

    private static BlockPos placeCenterAltar(ServerLevel world, BlockPos origin, Vec3i size) {
        int cx = origin.getX() + size.getX() / 2;
        int cz = origin.getZ() + size.getZ() / 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Stops one below the top so y + 1 stays inside the template; the lowest solid block with
        // air above gets the altar.
        for (int y = origin.getY(); y < origin.getY() + size.getY() - 1; y++) {
            boolean solid = world.getBlockState(pos.set(cx, y, cz)).blocksMotion();
            boolean airAbove = world.getBlockState(pos.set(cx, y + 1, cz)).isAir();
            if (solid && airAbove) {
                BlockPos altarPos = new BlockPos(cx, y + 1, cz);
                world.setBlock(altarPos, ModBlocks.SOUL_ALTAR_DEACTIVATED.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
                return altarPos;
            }
        }
        // With null here the caller records the origin instead.
        return null;
    }

    /**
     * Fills the air below every non-air block of the structure's bottom layer
     * with soul soil, down to the first non-air block, so the structure does not
     * float.
     */
    private static void fillFoundation(ServerLevel world, BlockPos origin, Vec3i size) {
        int baseY = origin.getY();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = origin.getX(); x < origin.getX() + size.getX(); x++) {
            for (int z = origin.getZ(); z < origin.getZ() + size.getZ(); z++) {
                // Columns with air on the bottom layer get no foundation.
                if (world.getBlockState(pos.set(x, baseY, z)).isAir()) {
                    continue;
                }
                // Fills down to the first non-air block and never writes at getMinY() itself.
                for (int y = baseY - 1; y > world.getMinY() && world.getBlockState(pos.set(x, y, z)).isAir(); y--) {
                    world.setBlock(pos.set(x, y, z), Blocks.SOUL_SOIL.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }
}
