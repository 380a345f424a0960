// Stand-in for Minecraft's Level (not served): one dimension holding block states (set ones over a flat terrain), block entities (ticked when their block hands out a ticker) and entities.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    private long gameTime;
    private final int minY;
    private final int maxY;
    private Function<BlockPos, BlockState> terrain;
    private ResourceKey<Biome> biome;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private LevelData.RespawnData respawnData;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        boolean overworld = dimension == OVERWORLD;
        this.minY = overworld ? -64 : 0;
        this.maxY = overworld ? 319 : 255;
        this.terrain = flatTerrain(dimension);
        this.respawnData = LevelData.RespawnData.of(dimension, new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0f, 0f);
        this.biome = dimension == NETHER ? Biomes.NETHER_WASTES : dimension == END ? Biomes.END_HIGHLANDS : Biomes.PLAINS;
    }

    /** The stand-in's plain worlds: a flat overworld, a nether floor and roof, and flat end islands. */
    private static Function<BlockPos, BlockState> flatTerrain(ResourceKey<Level> dimension) {
        BlockState air = Blocks.AIR.defaultBlockState(), bedrock = Blocks.BEDROCK.defaultBlockState();
        if (dimension == NETHER) {
            BlockState rack = Blocks.NETHERRACK.defaultBlockState();
            return p -> p.getY() <= 0 || p.getY() >= 127 ? bedrock : p.getY() <= 40 || p.getY() >= 120 ? rack : air;
        }
        if (dimension == END) {
            BlockState stone = Blocks.END_STONE.defaultBlockState();
            return p -> p.getY() <= 60 ? stone : air;
        }
        BlockState stone = Blocks.STONE.defaultBlockState(), dirt = Blocks.DIRT.defaultBlockState(), grass = Blocks.GRASS_BLOCK.defaultBlockState();
        return p -> p.getY() <= -64 ? bedrock : p.getY() < 60 ? stone : p.getY() < 63 ? dirt : p.getY() == 63 ? grass : air;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    /**
     * This base gives null, while in the game a server-side level returns its server.
     */
    public MinecraftServer getServer() { return null; }
    public net.minecraft.world.damagesource.DamageSources damageSources() { return damageSources; }
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.BUILT_IN; }
    public LevelData.RespawnData getRespawnData() { return respawnData; }
    public void setRespawnData(LevelData.RespawnData respawnData) { this.respawnData = respawnData; }

    // ---- blocks

    @Override public int getMinY() { return minY; }
    @Override public int getMaxY() { return maxY; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < minY || pos.getY() > maxY; }
    public void setTerrain(Function<BlockPos, BlockState> terrain) { this.terrain = terrain; }
    public void setBiome(ResourceKey<Biome> biome) { this.biome = biome; }
    /**
     * Always true here, while the game answers true only for loaded chunks.
     */
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return true; }
    /**
     * Every position gets the one biome set on the level, as a new holder on each call, while the
     * game asks its biome source per position.
     */
    @Override public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) { return new Holder.Reference<>(biome, new Biome()); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Gives plain air where the game gives void air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos);
        return state != null ? state : terrain.apply(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = maxY; y >= minY; y--) {
            if (type.isOpaque().test(getBlockState(cursor.set(x, y, z)))) return y + 1;
        }
        return minY;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /** Sets the state; on a block change the old block entity is told and removed, the new block gets its own, neighbours reshape. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        boolean blockChanged = !old.is(state.getBlock());
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (blockChanged && old.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && !clientSide && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) be.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
        }
        if (blockChanged && this instanceof ServerLevel server && ((flags & Block.UPDATE_NEIGHBORS) != 0 || moved)) {
            old.affectNeighborsAfterRemoval(server, pos, moved);
        }
        if (!getBlockState(pos).is(state.getBlock())) return true;
        if (!clientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.getType().isValid(state)) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        // Unlike the game, no neighbour block updates or client sends follow a change, and the
        // shape updates carry no recursion limit.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP}) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, state, random);
            if (updated == neighbor) continue;
            // A reshaped neighbour is set with the known-shape flag, so here a shape change stops
            // one block out, while the game passes it on until its recursion count runs out.
            if (updated.isAir() && !neighbor.isAir()) destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
            else setBlock(neighborPos, updated, flags | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Where a fluid is present this sets the same state again and so changes nothing and
        // returns false, while the game leaves the fluid's own block.
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos),
                Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) { return destroyBlock(pos, dropBlock, breaker, 512); }

    /** Replaces the block with air; with dropBlock its item pops out (the stand-in has no loot tables). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && !state.getBlock().asItem().equals(net.minecraft.world.item.Items.AIR)) {
            Block.popResource(this, pos, new ItemStack(state.getBlock()));
        }
        // Always air here, even in a fluid, where the game leaves the fluid's block; recursionLeft
        // is ignored.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Both do nothing here, while in the game the first tells clients of the change and the second
     * marks the chunk as needing saving.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void blockEntityChanged(BlockPos pos) {}

    // ---- block entities

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        if (be == null && !isOutsideBuildHeight(pos)) {
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                be = entityBlock.newBlockEntity(pos.immutable(), state);
                if (be != null) setBlockEntity(be);
            }
        }
        return be;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        // Any position takes the block entity here, while the game stores it only where the block
        // state has a block entity of a fitting type.
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    /** Runs the ticker each block hands out for its block entity, as the level does every tick. */
    public void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            tickOne(be, state);
        }
    }

    private <T extends BlockEntity> void tickOne(T be, BlockState state) {
        @SuppressWarnings("unchecked")
        BlockEntityTicker<T> ticker = state.getTicker(this, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this) entity.setLevel(this);
        // Always succeeds here, while the game refuses an entity whose UUID is already in the
        // level.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Entity getEntity(java.util.UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeCheck) {
        Player best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            // Spectators are not skipped here, while the game always skips them and, with
            // creativeCheck, also skips creative players.
            if (d < bestSq && !(creativeCheck && p.isCreative())) { best = p; bestSq = d; }
        }
        return best;
    }

    /** One level tick: game time, then entities, then block entities. */
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        tickBlockEntities();
    }

    // ---- sounds and events (the stand-in plays nothing)

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void levelEvent(Player except, int type, BlockPos pos, int data) {}
}
