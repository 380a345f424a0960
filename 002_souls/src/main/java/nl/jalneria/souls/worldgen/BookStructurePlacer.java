/*
 * Places the book shrine template into the overworld when the server starts, and into the Nether
 * and End through DeferredWorldgen triggers tied to players entering. `placeAll` reads the shrine
 * positions already recorded in StructureGenState and places only the missing ones. For each
 * shrine it runs the dimension's searcher through tiers 0 to 3, and each tier loosens spacing,
 * widens the region and accepts rougher ground. After placement it fills gaps under the floor,
 * strips nearby trees, puts the matching lore book in the barrel and records the position.
 * Searchers draw random columns, discard those too close to recorded shrines cheaply, and only
 * then inspect terrain.
 */
package nl.jalneria.souls.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.book.BookRitual;
import nl.jalneria.souls.registry.ModItems;

/**
 * Places up to {@link #TARGET_COUNT} "book shrine" structures per dimension, each holding one lore
 * book in a barrel. Shrines keep at least {@link #MIN_SPACING} blocks apart, relaxing spacing and
 * widening the search region through fallback tiers when no spot is found.
 */
public final class BookStructurePlacer {

    /** One shrine per book. */
    private static final int TARGET_COUNT = BookRitual.values().length;

    /**
     * This is the tier-0 minimum spacing passed to `ShrineUtil.farEnough`. `spacingForTier`
     * divides it for later tiers.
     */
    private static final int MIN_SPACING = 1000;

    /** How far a Nether shrine is lowered relative to the first open block above its floor. */
    private static final int VERTICAL_DROP = 1;

    /**
     * The overworld search is a square of this half-width around the world spawn. The Nether
     * search uses a square centred on 0,0 instead.
     */
    private static final int OVERWORLD_RADIUS = 2500;
    private static final int NETHER_RADIUS = 1250;
    /**
     * End samples lie in a ring starting this far from 0,0. At tier 0 the ring spans radii 1100 to
     * 3600.
     */
    private static final int END_INNER = 1100;
    private static final int END_RANGE = 2500;

    /**
     * Caps the number of random draws per search.
     */
    private static final int MAX_ATTEMPTS = 8000;
    /**
     * Caps draws that passed the spacing check and reached a terrain lookup, which bounds block
     * reads to 48 columns per tier.
     */
    private static final int MAX_SURFACE_SCANS = 48;

    /**
     * The Nether floor search starts below this Y, less the template height and clearance, and
     * walks down to `NETHER_LAVA_FLOOR`.
     */
    private static final int NETHER_CEILING = 122;
    private static final int NETHER_LAVA_FLOOR = 34;
    /**
     * Extra free blocks required above the template height in `clearAbove`.
     */
    private static final int CEILING_CLEARANCE = 4;
    private static final int MAX_FILL_DEPTH = 2;

    private static final int TREE_CLEAR_MARGIN = 4;
    private static final int TREE_CLEAR_HEIGHT = 24;

    /**
     * Tiers 0 to `MAX_TIER` inclusive give four search passes per shrine.
     */
    private static final int MAX_TIER = 3;

    private BookStructurePlacer() {
    }

    @FunctionalInterface
    private interface Searcher {
        /**
         * Returns the template's minimum corner, or null if this tier found no spot.
         */
        BlockPos find(ServerLevel world, Vec3i size, List<BlockPos> existing, int tier);
    }

    public static void init() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> placeAll(
                server, CustomStructure.BOOK_OVERWORLD, server.overworld(),
                BookStructurePlacer::overworldSpot, OVERWORLD_FOUNDATION
        ));
        DeferredWorldgen.whenPlayerEnters(Level.NETHER, server -> placeAll(
                server, CustomStructure.BOOK_NETHER, server.getLevel(Level.NETHER),
                BookStructurePlacer::netherSpot, NETHER_FOUNDATION
        ));
        DeferredWorldgen.whenPlayerEnters(Level.END, server -> placeAll(
                server, CustomStructure.BOOK_END, server.getLevel(Level.END),
                BookStructurePlacer::endSpot, END_FOUNDATION
        ));
    }

    private static final BlockState[] OVERWORLD_FOUNDATION = {
            Blocks.STONE.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState()
    };
    private static final BlockState[] NETHER_FOUNDATION = {
            Blocks.DEEPSLATE.defaultBlockState(), Blocks.COBBLED_DEEPSLATE.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState()
    };
    private static final BlockState[] END_FOUNDATION = {
            Blocks.END_STONE_BRICKS.defaultBlockState(), Blocks.END_STONE.defaultBlockState()
    };

    /** Already-on-disk shrines count toward {@link #TARGET_COUNT} and are never duplicated. */
    private static void placeAll(MinecraftServer server, CustomStructure structure, ServerLevel world, Searcher searcher, BlockState[] foundation) {
        // A missing level or disabled generation returns without recording anything, so a later
        // call can still place shrines.
        if (world == null || !structure.isGenerationEnabled()) {
            return;
        }
        StructureGenState state = StructureGenState.get(server);
        // The copy is extended with each new shrine, so later searches in this call also keep
        // their distance from shrines just placed.
        List<BlockPos> existing = new ArrayList<>(state.positions(structure.id));
        if (existing.size() >= TARGET_COUNT) {
            return;
        }

        Optional<StructureTemplate> maybe = world.getStructureManager().get(Souls.id(structure.id));
        if (maybe.isEmpty()) {
            Souls.LOGGER.warn("Book shrine structure '{}' not found (expected data/souls/structure/{}.nbt) - skipping.", structure.id, structure.id);
            return;
        }
        StructureTemplate template = maybe.get();
        Vec3i size = template.getSize();
        // A zero-sized template would make the footprint loops and the centring arithmetic
        // meaningless.
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) {
            Souls.LOGGER.warn("Book shrine structure '{}' is empty - skipping.", structure.id);
            return;
        }

        BookRitual[] bookRituals = BookRitual.values();
        // Placement resumes from the count already recorded. For example, with 2 of 5 recorded,
        // shrines 3 to 5 are placed with books at enum indices 2, 3 and 4.
        for (int placed = existing.size(); placed < TARGET_COUNT; placed++) {
            BlockPos origin = null;
            // Tiers are tried in order and the loop stops at the first one that returns a
            // position.
            for (int tier = 0; tier <= MAX_TIER && origin == null; tier++) {
                origin = searcher.find(world, size, existing, tier);
            }
            if (origin == null) {
                Souls.LOGGER.warn("Only placed {}/{} '{}' book shrines even after all fallbacks - will retry next load.", placed, TARGET_COUNT, structure.id);
                // Unplaced shrines leave no record, so the next call retries them.
                break;
            }
            ShrineUtil.placeIgnoringAir(world, template, origin);
            // This must follow placement because the fill checks which floor blocks the template
            // actually put down.
            fillFoundationBelow(world, origin, size, foundation);
            clearTreesAround(world, origin, size);
            // Shrine i gets book i (in enum order); extras beyond the book count reuse the final book.
            BookRitual ritual = bookRituals[Math.min(placed, bookRituals.length - 1)];
            ItemStack book = new ItemStack(ModItems.LORE_BOOKS.get(ritual));
            // Record the barrel holding the book, or the origin if the structure has no barrel.
            BlockPos barrel = ShrineUtil.insertBookInBarrel(world, origin, size, book);
            BlockPos recorded = barrel != null ? barrel : origin;
            state.add(structure.id, recorded);
            existing.add(recorded);
            Souls.LOGGER.info("Generated '{}' shrine #{} ({} lore book) at {}.", structure.id, existing.size(), ritual, recorded);
        }
    }

    private static BlockPos overworldSpot(ServerLevel world, Vec3i size, List<BlockPos> sites, int tier) {
        // Creates a fresh unseeded generator on each call, so chosen spots are not tied to the
        // world seed.
        RandomSource rng = RandomSource.create();
        BlockPos spawn = world.getRespawnData().pos();
        int minSpacing = spacingForTier(tier);
        boolean relaxed = tier >= 2;
        int radius = (int) (OVERWORLD_RADIUS * regionScaleForTier(tier));
        int halfX = size.getX();
        int halfZ = size.getZ();
        // `pad` is the larger template side. It keeps sampled centres that far inside the radius.
        // For example, with radius 2500 and a 9×7 template, `range` is 4982 and x runs from
        // spawn−2491 to spawn+2490.
        int pad = Math.max(halfX, halfZ);
        // Clamped to 1 so `nextInt` still gets a positive bound if the template is as wide as the
        // radius.
        int range = Math.max(1, 2 * (radius - pad));
        int surfaceScans = 0;
        for (int i = 0; i < MAX_ATTEMPTS && surfaceScans < MAX_SURFACE_SCANS; i++) {
            int x = spawn.getX() - radius + pad + rng.nextInt(range);
            int z = spawn.getZ() - radius + pad + rng.nextInt(range);
            // The spacing check reads no blocks, so rejected draws do not consume a surface scan.
            if (!ShrineUtil.farEnough(x, z, sites, minSpacing)) {
                continue;
            }
            surfaceScans++;
            Integer groundY = groundOrigin(world, x, z, size.getY(), relaxed);
            if (groundY == null) {
                continue;
            }
            // Centres the template on the sampled column, so a 9-wide template starts at x−4. The
            // origin Y is the top solid block, so the template's bottom layer sits at ground
            // level.
            return new BlockPos(x - halfX / 2, groundY, z - halfZ / 2);
        }
        return null;
    }

    private static BlockPos netherSpot(ServerLevel world, Vec3i size, List<BlockPos> sites, int tier) {
        RandomSource rng = RandomSource.create();
        int minSpacing = spacingForTier(tier);
        boolean relaxed = tier >= 2;
        int radius = (int) (NETHER_RADIUS * regionScaleForTier(tier));
        int halfX = size.getX();
        int halfZ = size.getZ();
        int pad = Math.max(halfX, halfZ);
        int range = Math.max(1, 2 * (radius - pad));
        int surfaceScans = 0;
        for (int i = 0; i < MAX_ATTEMPTS && surfaceScans < MAX_SURFACE_SCANS; i++) {
            int x = -radius + pad + rng.nextInt(range);
            int z = -radius + pad + rng.nextInt(range);
            if (!ShrineUtil.farEnough(x, z, sites, minSpacing)) {
                continue;
            }
            surfaceScans++;
            int floorY = netherFloor(world, x, z, size.getY(), relaxed);
            if (floorY == Integer.MIN_VALUE) {
                continue;
            }
            int originX = x - halfX / 2;
            int originZ = z - halfZ / 2;
            // `netherFloor` checked only the centre column, so the whole footprint must be air
            // above the floor up to the template height.
            if (!netherFootprintOpen(world, originX, originZ, floorY, size)) {
                continue;
            }
            // With `VERTICAL_DROP` of 1, the origin Y equals the floor Y. For example, a floor at
            // 60 gives an origin at 60, and the template's bottom layer replaces the floor row.
            return new BlockPos(originX, floorY + 1 - VERTICAL_DROP, originZ);
        }
        return null;
    }

    private static BlockPos endSpot(ServerLevel world, Vec3i size, List<BlockPos> sites, int tier) {
        RandomSource rng = RandomSource.create();
        int minSpacing = spacingForTier(tier);
        boolean relaxed = tier >= 2;
        double range = END_RANGE * regionScaleForTier(tier);
        int surfaceScans = 0;
        for (int i = 0; i < MAX_ATTEMPTS && surfaceScans < MAX_SURFACE_SCANS; i++) {
            // A uniform angle and radius give a point in the ring. Tier 3 doubles the ring width,
            // so radii range from 1100 to 6100.
            double angle = rng.nextDouble() * Math.PI * 2.0;
            double r = END_INNER + rng.nextDouble() * range;
            int x = (int) Math.round(Math.cos(angle) * r);
            int z = (int) Math.round(Math.sin(angle) * r);
            if (!ShrineUtil.farEnough(x, z, sites, minSpacing)) {
                continue;
            }
            // Columns whose biome is not an outer island are rejected before counting as a surface
            // scan.
            if (!isOuterEndIsland(world, x, z, relaxed)) {
                continue;
            }
            surfaceScans++;
            Integer groundY = groundOrigin(world, x, z, size.getY(), relaxed);
            if (groundY == null) {
                continue;
            }
            // Unlike the Nether, only the centre column's headroom is checked here, not the whole
            // footprint.
            return new BlockPos(x - size.getX() / 2, groundY, z - size.getZ() / 2);
        }
        return null;
    }

    /** Minimum distance between shrines, relaxed with each fallback tier. */
    private static int spacingForTier(int tier) {
        // Spacing per tier is 1000, 500, 250, then 100 for tier 3 and above.
        return switch (tier) {
            case 0 -> MIN_SPACING;
            case 1 -> MIN_SPACING / 2;
            case 2 -> MIN_SPACING / 4;
            default -> MIN_SPACING / 10;
        };
    }

    private static double regionScaleForTier(int tier) {
        // The search area stays the same for tiers 0 and 1 and grows 1.5× at tier 2 and 2× at tier
        // 3.
        return tier <= 1 ? 1.0 : tier == 2 ? 1.5 : 2.0;
    }

    /**
     * Walks down from the top of the world and returns the Y of the first motion-blocking block if
     * it is buildable and has room above. A fluid reached first rejects the column. Non-blocking
     * blocks such as plants are passed over. `depth` is the template height.
     */
    private static Integer groundOrigin(ServerLevel world, int x, int z, int depth, boolean relaxedSurface) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int bottom = world.getMinY();
        // The scan stops two blocks above the minimum Y and returns null if no solid block was
        // found.
        for (int y = world.getMaxY(); y > bottom + 1; y--) {
            BlockState state = world.getBlockState(cursor.set(x, y, z));
            if (state.isAir()) {
                continue;
            }
            if (!state.getFluidState().isEmpty()) {
                return null;
            }
            if (!state.blocksMotion()) {
                continue;
            }
            if (!isBuildable(world, cursor, state, relaxedSurface)) {
                return null;
            }
            int openY = y + 1;
            // For example, with ground at 64 and template height 7, blocks from 65 through 75 must
            // not block motion.
            if (!clearAbove(world, cursor, x, z, openY, depth)) {
                return null;
            }
            return openY - 1;
        }
        return null;
    }

    private static int netherFloor(ServerLevel world, int x, int z, int size, boolean allowUneven) {
        // For example, a template 7 high starts the scan at 111. Scanning downward picks the
        // highest suitable floor.
        int lowestFloor = NETHER_CEILING - (size + CEILING_CLEARANCE);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Integer.MIN_VALUE is the no-floor result checked by `netherSpot`.
        for (int y = lowestFloor; y >= NETHER_LAVA_FLOOR; y--) {
            BlockState floor = world.getBlockState(cursor.set(x, y, z));
            // This reuses the shared cursor, but it is reset at the top of each iteration.
            if (!isBuildable(world, cursor, floor, allowUneven) || !clearAbove(world, cursor, x, z, y + 1, size)) {
                continue;
            }
            return y;
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isBuildable(ServerLevel world, BlockPos pos, BlockState state, boolean allowUneven) {
        // Fluids, bedrock, logs and leaves are always rejected.
        if (!state.getFluidState().isEmpty() || state.is(Blocks.BEDROCK)
                || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
            return false;
        }
        // Strict mode needs a full-cube collision shape that is not planks. Relaxed mode accepts
        // any motion-blocking block.
        return allowUneven ? state.blocksMotion() : state.isCollisionShapeFullBlock(world, pos) && !state.is(BlockTags.PLANKS);
    }

    /**
     * Under every footprint column whose bottom block is not air, fills up to
     * {@link #MAX_FILL_DEPTH} air blocks straight down with random blocks from the palette,
     * stopping at the first non-air block.
     */
    private static void fillFoundationBelow(ServerLevel world, BlockPos origin, Vec3i size, BlockState[] palette) {
        int floorY = origin.getY();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        RandomSource rng = world.getRandom();
        for (int x = origin.getX(); x < origin.getX() + size.getX(); x++) {
            for (int z = origin.getZ(); z < origin.getZ() + size.getZ(); z++) {
                BlockState landed = world.getBlockState(cursor.set(x, floorY, z));
                // Footprint columns whose bottom layer is air stay unsupported.
                if (landed.isAir()) {
                    continue;
                }
                for (int depth = 1; depth <= MAX_FILL_DEPTH; depth++) {
                    int y = floorY - depth;
                    // The fill never reaches the world's minimum Y.
                    if (y <= world.getMinY()) {
                        break;
                    }
                    if (!world.getBlockState(cursor.set(x, y, z)).isAir()) {
                        break;
                    }
                    BlockState fill = palette[rng.nextInt(palette.length)];
                    // UPDATE_CLIENTS sends the change to clients without triggering neighbour
                    // updates.
                    world.setBlock(cursor.set(x, y, z), fill, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** Removes logs and leaves around and above the shrine. */
    private static void clearTreesAround(ServerLevel world, BlockPos origin, Vec3i size) {
        // The box extends 4 blocks past the footprint on each side. For example, a 9-wide shrine
        // at x=100 clears x from 96 to 112.
        int minX = origin.getX() - TREE_CLEAR_MARGIN;
        int maxX = origin.getX() + size.getX() - 1 + TREE_CLEAR_MARGIN;
        int minZ = origin.getZ() - TREE_CLEAR_MARGIN;
        int maxZ = origin.getZ() + size.getZ() - 1 + TREE_CLEAR_MARGIN;
        int minY = origin.getY() - 1;
        // The box spans from one below the origin to 24 above the template top, capped at the
        // world's maximum Y. Logs or leaves inside the template are removed as well.
        int maxY = Math.min(world.getMaxY(), origin.getY() + size.getY() - 1 + TREE_CLEAR_HEIGHT);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockState state = world.getBlockState(cursor.set(x, y, z));
                    if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                        world.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private static boolean clearAbove(ServerLevel world, BlockPos.MutableBlockPos cursor, int x, int z, int firstAirY, int headroom) {
        // Checks `headroom + CEILING_CLEARANCE` blocks in one column starting at `firstAirY`. This
        // overwrites the caller's cursor.
        int topY = firstAirY + headroom + CEILING_CLEARANCE;
        for (int y = firstAirY; y < topY; y++) {
            if (world.getBlockState(cursor.set(x, y, z)).blocksMotion()) {
                return false;
            }
        }
        return true;
    }

    private static boolean netherFootprintOpen(ServerLevel world, int originX, int originZ, int floorY, Vec3i size) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = originX; x < originX + size.getX(); x++) {
            for (int z = originZ; z < originZ + size.getZ(); z++) {
                for (int y = floorY + 1; y <= floorY + size.getY(); y++) {
                    // This is stricter than `clearAbove`: any non-air block fails, even one that
                    // does not block motion.
                    if (!world.getBlockState(cursor.set(x, y, z)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Outer End island biomes; small End islands only count when relaxed. */
    private static boolean isOuterEndIsland(ServerLevel world, int x, int z, boolean allowSmall) {
        // Biome coordinates are quarter-block positions, so this samples the biome near block Y
        // 64.
        Holder<Biome> biome = world.getUncachedNoiseBiome(x >> 2, 16, z >> 2);
        return biome.is(Biomes.END_HIGHLANDS) || biome.is(Biomes.END_MIDLANDS) || biome.is(Biomes.END_BARRENS)
                || (allowSmall && biome.is(Biomes.SMALL_END_ISLANDS));
    }
}
