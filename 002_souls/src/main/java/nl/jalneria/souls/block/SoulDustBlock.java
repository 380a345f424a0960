/*
 * A one-pixel-tall dust that needs a sturdy top face below it and links to the same block on its
 * four horizontal sides through boolean state flags. Placement reads the neighbours once to set
 * each flag, updateShape keeps the flags current as neighbours change and removes the dust when
 * its support fails, and getShape turns the flags into an outline. Breaking switches to a fixed
 * slow rate while the altar reports a ritual active near the position.
 */
package nl.jalneria.souls.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Flat dust that lies on a sturdy surface and connects horizontally to
 * neighbouring dust blocks.
 */
public class SoulDustBlock extends CrossCollisionBlock {

    public static final MapCodec<SoulDustBlock> CODEC = simpleCodec(SoulDustBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public SoulDustBlock(BlockBehaviour.Properties settings) {
        // These sizes go to the parent's own shape tables; the outline shape comes from getShape
        // below instead.
        super(3.0f, 1.0f, 1.5f, 1.0f, 0.0f, settings);
        // Every property is set explicitly, so a freshly placed or default block is unconnected,
        // not waterlogged and unlit.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false)
                .setValue(WATERLOGGED, false).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends CrossCollisionBlock> codec() {
        return CODEC;
    }

    /**
     * Box coordinates are in sixteenths of a block; every piece is one pixel tall, and the centre
     * pad covers 4 to 12 on both X and Z.
     */
    private static final VoxelShape CENTRE_SHAPE = Block.box(4, 0, 4, 12, 1, 12);
    private static final VoxelShape NORTH_ARM = Block.box(4, 0, 0, 12, 1, 4);
    private static final VoxelShape SOUTH_ARM = Block.box(4, 0, 12, 12, 1, 16);
    private static final VoxelShape WEST_ARM = Block.box(0, 0, 4, 4, 1, 12);
    private static final VoxelShape EAST_ARM = Block.box(12, 0, 4, 16, 1, 12);

    /** Fixed break progress per tick while an altar ritual is active nearby. */
    private static final float WOOD_HAND_BREAK_DELTA = 1.0f / 60.0f;

    /** Centre pad plus an arm towards each connected side. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // Each connected side adds its arm to the outline. For example, NORTH and EAST connected
        // gives an L-shape: the centre, plus z 0 to 4 on the north and x 12 to 16 on the east.
        VoxelShape shape = CENTRE_SHAPE;
        if (state.getValue(NORTH)) shape = Shapes.or(shape, NORTH_ARM);
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, SOUTH_ARM);
        if (state.getValue(WEST)) shape = Shapes.or(shape, WEST_ARM);
        if (state.getValue(EAST)) shape = Shapes.or(shape, EAST_ARM);
        return shape;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, WATERLOGGED, LIT);
    }

    /**
     * Connects on each horizontal side where another dust block already lies.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockGetter world = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = this.defaultBlockState();
        // All six directions are walked and filtered to the horizontal ones. PROPERTY_BY_DIRECTION
        // maps each of them to the matching NORTH/EAST/SOUTH/WEST flag.
        for (Direction direction : Direction.values()) {
            if (direction.getAxis().isHorizontal()) {
                state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction),
                        this.connectsTo(world, pos.relative(direction)));
            }
        }
        return state;
    }

    /**
     * Breaks when the block below can no longer support it, and updates the
     * connection on a horizontal side whenever that neighbour changes.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader world, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // The support check runs first, so a dust that has lost its floor turns to air before any
        // connection update. It only runs when the block below changed.
        if (direction == Direction.DOWN && !this.canSurvive(state, world, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (direction.getAxis().isHorizontal()) {
            // The flag is rebuilt from the neighbour's new state directly, with the same
            // same-block rule as connectsTo, so placement and later updates agree.
            return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), neighborState.is(this));
        }
        return super.updateShape(state, world, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    /** Needs a sturdy top face on the block below. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader world, BlockPos pos) {
        BlockPos below = pos.below();
        return world.getBlockState(below).isFaceSturdy(world, below, Direction.UP);
    }

    /**
     * While a ritual is active nearby, the dust breaks at a fixed slow rate
     * regardless of the player's tool.
     */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter world, BlockPos pos) {
        // A level is needed to ask the altar about rituals, so plain BlockGetter views fall
        // through to normal breaking. 1/60 per tick adds up to a full break after 60 ticks,
        // whatever tool is held.
        if (world instanceof Level realWorld
                && SoulAltarBlockEntity.isRitualActiveNear(realWorld, pos)) {
            return WOOD_HAND_BREAK_DELTA;
        }
        return super.getDestroyProgress(state, player, world, pos);
    }

    private boolean connectsTo(BlockGetter world, BlockPos neighborPos) {
        // Only another block of this exact type counts as a connection; any other block leaves
        // that side unconnected.
        return world.getBlockState(neighborPos).is(this);
    }
}
