package nl.jalneria.souls.worldgen;

import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.LevelData;

import nl.jalneria.souls.Souls;

/**
 * Places the startup structure at world spawn once per world.
 *
 * <p>The structure is the {@code spawn_structure} template under {@code data/souls/structure/}.
 * On server start, if it has not been placed yet in this world, it is stamped over the spawn
 * position and the world spawn is moved onto the structure's shroomlight.
 *
 * <p>Wiring:
 * <ul>
 *   <li>A respawning player without a personal respawn point, and a player joining for the first
 *       time without one, is teleported onto the block above the structure's shroomlight.</li>
 *   <li>A player with a personal respawn point (bed, anchor, {@code /spawnpoint}) is left alone.</li>
 * </ul>
 *
 * <p>Placement is toggled by {@link CustomStructure#SPAWN_PLATFORM}: when generation is disabled
 * the structure is not placed.
 */
public final class SpawnStructurePlacer {

    /** Identifier of the structure template under {@code data/souls/structure/}. */
    public static final Identifier STRUCTURE_ID = Souls.id("spawn_structure");

    /** Extra height added to the computed base of the structure. */
    private static final int VERTICAL_OFFSET = 0;

    /** Maximum number of blocks the structure is raised above the surface at the spawn column. */
    private static final int MAX_RAISE = 4;

    private SpawnStructurePlacer() {}

    /** Registers the lifecycle, respawn, and join wiring. */
    public static void init() {
        ServerLifecycleEvents.SERVER_STARTED.register(SpawnStructurePlacer::onServerStarted);
        ServerPlayerEvents.AFTER_RESPAWN.register(SpawnStructurePlacer::onAfterRespawn);
        ServerPlayerEvents.JOIN.register(SpawnStructurePlacer::onJoin);
    }

    private static void onServerStarted(net.minecraft.server.MinecraftServer server) {
        // The placed flag is checked before the generation toggle. Once a world has the structure,
        // it is never stamped again, even if generation is later turned on or off.
        var state = SpawnStructureState.get(server);
        if (state.isPlaced()) {
            return;
        }
        if (!CustomStructure.SPAWN_PLATFORM.isGenerationEnabled()) {
            return;
        }

        ServerLevel overworld = server.overworld();
        Optional<StructureTemplate> maybe = overworld.getStructureManager().get(STRUCTURE_ID);
        if (maybe.isEmpty()) {
            Souls.LOGGER.warn(
                    "Spawn structure '{}' not found (expected data/souls/structure/{}.nbt) - skipping placement.",
                    STRUCTURE_ID, STRUCTURE_ID.getPath());
            return;
        }
        StructureTemplate template = maybe.get();
        Vec3i size = template.getSize();
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) {
            Souls.LOGGER.warn("Spawn structure '{}' is empty - skipping placement.", STRUCTURE_ID);
            return;
        }

        // Centre the footprint on the level spawn.
        BlockPos spawn = overworld.getRespawnData().pos();
        // Centres the footprint on the spawn column. With width 9 and spawn X 100, originX is 96
        // and the footprint spans 96..104. With an even width of 10, it spans 95..104, so spawn
        // sits just past the middle.
        int originX = spawn.getX() - size.getX() / 2;
        int originZ = spawn.getZ() - size.getZ() / 2;
        // Uses the worldgen surface heightmap, so blocks players placed later do not affect the
        // height.
        int referenceY = overworld.getHeight(Heightmap.Types.WORLD_SURFACE_WG, spawn.getX(), spawn.getZ());

        // Raise the structure to the tallest surface under its footprint, but no more than
        // MAX_RAISE blocks above the surface at the spawn column. The foundation is filled afterwards.
        int maxFootprintY = overworld.getMinY();
        // The spawn column lies inside the footprint, so maxFootprintY is never below referenceY.
        for (int x = originX; x < originX + size.getX(); x++) {
            for (int z = originZ; z < originZ + size.getZ(); z++) {
                maxFootprintY = Math.max(
                        maxFootprintY, overworld.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z));
            }
        }
        // The base lies between referenceY and referenceY + MAX_RAISE. With reference 64 and a
        // footprint peak of 70, baseY is min(70, 68) = 68.
        int baseY = Math.min(maxFootprintY, referenceY + MAX_RAISE) + VERTICAL_OFFSET;
        BlockPos origin = new BlockPos(originX, baseY, originZ);

        StructurePlaceSettings placement = new StructurePlaceSettings();
        // The structure must be in the world before the foundation fill and the shroomlight
        // search, because both read the placed blocks.
        template.placeInWorld(overworld, origin, BlockPos.ZERO, placement, overworld.getRandom(), Block.UPDATE_CLIENTS);

        // Fill the gaps under the structure's floor with deepslate so it does not float.
        fillFoundation(overworld, origin, size);

        // Anchor the world spawn on top of the shroomlight inside the structure.
        BlockPos shroomlight = findShroomlight(overworld, origin, size);
        // The spawn goes on the block above the shroomlight so players stand on it, not inside it.
        BlockPos spawnBlock = shroomlight != null ? shroomlight.above() : null;
        if (spawnBlock != null) {
            overworld.setRespawnData(LevelData.RespawnData.of(overworld.dimension(), spawnBlock, 0f, 0f));
            Souls.LOGGER.info("Placed spawn structure at {}; world spawn set to shroomlight top {}.", origin, spawnBlock);
        } else {
            Souls.LOGGER.warn("Placed spawn structure at {} but found no shroomlight inside it to anchor the spawn.", origin);
        }
        // This is marked even when no shroomlight was found, so placement is not retried. A null
        // spawn block then turns off all teleports.
        state.markPlaced(spawnBlock);
    }

    /**
     * Below every non-air block in the bottom layer of the structure, replaces the blocks that
     * neither block motion nor hold fluid with random deepslate, down to the first solid or fluid
     * block.
     */
    private static void fillFoundation(ServerLevel world, BlockPos origin, Vec3i size) {
        int baseY = origin.getY();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        RandomSource random = world.getRandom();
        for (int x = origin.getX(); x < origin.getX() + size.getX(); x++) {
            for (int z = origin.getZ(); z < origin.getZ() + size.getZ(); z++) {
                // Only columns where the structure's bottom layer is solid get a foundation.
                if (world.getBlockState(pos.set(x, baseY, z)).isAir()) {
                    // Nothing of the structure rests here, so there is nothing to support.
                    continue;
                }
                // The bound is exclusive, so the lowest build layer is never filled. A column with
                // no terrain below fills down to just above it.
                for (int y = baseY - 1; y > world.getMinY(); y--) {
                    BlockState existing = world.getBlockState(pos.set(x, y, z));
                    // The fill stops at water or lava, so fluid is left in place rather than
                    // replaced.
                    if (existing.blocksMotion() || !existing.getFluidState().isEmpty()) {
                        // Reached terrain (or fluid) — the column is supported.
                        break;
                    }
                    world.setBlock(pos.set(x, y, z), randomDeepslate(random), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** A deepslate block picked at random for the foundation fill. */
    private static BlockState randomDeepslate(RandomSource random) {
        // Odds are 1/4 cobbled deepslate, 1/4 deepslate tiles and 1/2 plain deepslate.
        return switch (random.nextInt(4)) {
            case 0 -> Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            case 1 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            default -> Blocks.DEEPSLATE.defaultBlockState();
        };
    }

    /** First shroomlight inside the freshly placed footprint, or {@code null} if absent. */
    private static BlockPos findShroomlight(ServerLevel world, BlockPos origin, Vec3i size) {
        // The corner is inclusive. A 9x5x9 template spans origin to origin + (8, 4, 8).
        BlockPos max = origin.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        for (BlockPos p : BlockPos.betweenClosed(origin, max)) {
            if (world.getBlockState(p).is(Blocks.SHROOMLIGHT)) {
                // betweenClosed reuses one mutable position, so it must be copied before it is
                // returned.
                return p.immutable();
            }
        }
        return null;
    }

    // A respawning player without a personal respawn point is put back on the structure's spawn block.
    private static void onAfterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        // A null respawn config means no bed, anchor or set spawnpoint.
        if (newPlayer.getRespawnConfig() == null) {
            teleportToSpawnBlock(newPlayer);
        }
    }

    // On a player's first join, and only if they have no personal respawn point, they are routed
    // to the structure's spawn block.
    private static void onJoin(ServerPlayer player) {
        net.minecraft.server.MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // The respawn check runs first. Players who join with a personal spawn are not recorded as
        // welcomed and can still be routed on a later join.
        if (player.getRespawnConfig() == null && SpawnStructureState.get(server).welcomeOnce(player.getUUID())) {
            teleportToSpawnBlock(player);
        }
    }

    /** Teleports a player in the overworld to the stored spawn block, if one is known. */
    private static void teleportToSpawnBlock(ServerPlayer player) {
        net.minecraft.server.MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        BlockPos spawnBlock = SpawnStructureState.get(server).spawnBlock();
        // Null when the structure was never placed or had no shroomlight. Players outside the
        // overworld are left where they are.
        if (spawnBlock == null || player.level() != server.overworld()) {
            return;
        }
        // Adding 0.5 centres the player on the block. The current facing is kept.
        player.connection.teleport(
                spawnBlock.getX() + 0.5, spawnBlock.getY(), spawnBlock.getZ() + 0.5,
                player.getYRot(), player.getXRot());
    }
}
