/*
 * Turns a lectern-like block into a holder for one accepted item, which is kept in its
 * SoulLecternBlockEntity rather than in the block state. Clicking an empty lectern with an
 * accepted item stores a one-count copy on the server. Clicking an occupied lectern then either
 * gives the item back when sneaking, or sends the held book to the clicking player's client.
 * FACING is the only block-state property. It is set from the placer's view direction and picks
 * the outline shape, while collision uses one fixed shape.
 */
package nl.jalneria.souls.block;

import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import nl.jalneria.souls.item.SoulsLoreBookItem;
import nl.jalneria.souls.network.OpenSoulBookPayload;
import nl.jalneria.souls.registry.ModItems;

/**
 * Soul Lectern.
 *
 * Place a Soul Book or Soul Heart on it; right-clicking opens a held Soul Book in the soul book
 * reader. Sneak-right-click picks the item back up. Breaking the block drops whatever's on it.
 */
public class SoulLecternBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Built by simpleCodec around the Properties constructor and returned from codec().
     */
    public static final MapCodec<SoulLecternBlock> CODEC = simpleCodec(SoulLecternBlock::new);

    /**
     * Units are pixels, so 16 is one full block; the base is a 2-pixel floor slab plus an 8x8 post
     * rising from y=2 to y=14.
     */
    private static final VoxelShape BOTTOM_SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0);
    private static final VoxelShape MIDDLE_SHAPE = Block.box(4.0, 2.0, 4.0, 12.0, 14.0, 12.0);
    private static final VoxelShape BASE_SHAPE = Shapes.or(BOTTOM_SHAPE, MIDDLE_SHAPE);
    /**
     * Its minimum and maximum y are both 15. It is joined to the base only in COLLISION_SHAPE,
     * which is used for every facing.
     */
    private static final VoxelShape COLLISION_SHAPE_TOP = Block.box(0.0, 15.0, 0.0, 16.0, 15.0, 16.0);
    private static final VoxelShape COLLISION_SHAPE = Shapes.or(BASE_SHAPE, COLLISION_SHAPE_TOP);

    /**
     * Three 4-pixel-thick slabs step up from x=1 to x=14, at y 10-14, 12-16 and 14-18, so the
     * outline rises toward +x and reaches 2 pixels above the block. The other facings below are
     * the same steps rotated.
     */
    private static final VoxelShape WEST_SHAPE = Shapes.or(
            Block.box(1.0, 10.0, 0.0, 5.333333, 14.0, 16.0),
            new VoxelShape[]{
                    Block.box(5.333333, 12.0, 0.0, 9.666667, 16.0, 16.0),
                    Block.box(9.666667, 14.0, 0.0, 14.0, 18.0, 16.0),
                    BASE_SHAPE
            });
    /**
     * Steps rise along +z, from z=1 to z=14.
     */
    private static final VoxelShape NORTH_SHAPE = Shapes.or(
            Block.box(0.0, 10.0, 1.0, 16.0, 14.0, 5.333333),
            new VoxelShape[]{
                    Block.box(0.0, 12.0, 5.333333, 16.0, 16.0, 9.666667),
                    Block.box(0.0, 14.0, 9.666667, 16.0, 18.0, 14.0),
                    BASE_SHAPE
            });
    /**
     * Mirror of WEST_SHAPE: the steps rise toward -x, from x=15 down to x=2.
     */
    private static final VoxelShape EAST_SHAPE = Shapes.or(
            Block.box(10.666667, 10.0, 0.0, 15.0, 14.0, 16.0),
            new VoxelShape[]{
                    Block.box(6.333333, 12.0, 0.0, 10.666667, 16.0, 16.0),
                    Block.box(2.0, 14.0, 0.0, 6.333333, 18.0, 16.0),
                    BASE_SHAPE
            });
    /**
     * Steps rise toward -z, from z=15 down to z=2.
     */
    private static final VoxelShape SOUTH_SHAPE = Shapes.or(
            Block.box(0.0, 10.0, 10.666667, 16.0, 14.0, 15.0),
            new VoxelShape[]{
                    Block.box(0.0, 12.0, 6.333333, 16.0, 16.0, 10.666667),
                    Block.box(0.0, 14.0, 2.0, 16.0, 18.0, 6.333333),
                    BASE_SHAPE
            });

    public SoulLecternBlock(BlockBehaviour.Properties settings) {
        super(settings);
        // NORTH is only the registered default; getStateForPlacement replaces it when a player
        // places the block.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** Soul Books and Soul Hearts are the only items allowed to sit on a Soul Lectern */
    private static boolean accepts(ItemStack stack) {
        // The instanceof test also admits any subclass of SoulsLoreBookItem, while hearts must be
        // exactly ModItems.SOUL_HEART.
        return stack.getItem() instanceof SoulsLoreBookItem || stack.is(ModItems.SOUL_HEART);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulLecternBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // All three checks must pass. Otherwise TRY_WITH_EMPTY_HAND lets useWithoutItem run, so
        // clicking an occupied lectern with any item can still pick it up or open the book.
        if (world.getBlockEntity(pos) instanceof SoulLecternBlockEntity be
                && be.isEmpty() && accepts(stack)) {
            // The client just reports SUCCESS; only the server changes the block entity and the
            // stack.
            if (!world.isClientSide()) {
                // Only a single item is placed on the lectern
                be.setHeldItem(stack.copyWithCount(1));
                // Creative players keep the full stack, so one book can be placed on many
                // lecterns.
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                // A null player sends the sound to everyone nearby, the clicking player included.
                world.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1f, 1f);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS covers both a missing block entity and an empty lectern.
        if (!(world.getBlockEntity(pos) instanceof SoulLecternBlockEntity be) || be.isEmpty()) {
            return InteractionResult.PASS;
        }

        if (player.isShiftKeyDown()) {
            // Pick back up
            if (!world.isClientSide()) {
                // The stack is read before the slot is cleared, so the player receives the same
                // one-count item that was stored.
                ItemStack held = be.getHeldItem();
                be.setHeldItem(ItemStack.EMPTY);
                // If the inventory cannot take it, the item is dropped into the world instead of
                // being lost.
                if (!player.getInventory().add(held)) {
                    player.drop(held, false);
                }
                // Pitch 0.8 makes pickup sound lower than placing, which uses 1.0.
                world.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1f, 0.8f);
            }
            return InteractionResult.SUCCESS;
        }

        // Only Soul Books open the reader - other held items just consume the click
        if (be.getHeldItem().getItem() instanceof SoulsLoreBookItem) {
            // The payload carries the stored stack, so the client shows this book's contents
            // without the player holding it.
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ServerPlayNetworking.send(serverPlayer, new OpenSoulBookPayload(be.getHeldItem()));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel world, BlockPos pos, boolean moved) {
        // Only when the block itself changes, not on a state change such as facing. The held item
        // was already dropped at the top centre by the block entity's preRemoveSideEffects.
        super.affectNeighborsAfterRemoval(state, world, pos, moved);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Opposite of the placer's facing, so a player looking north places a lectern with FACING
        // south, turned toward them.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return COLLISION_SHAPE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // FACING only takes horizontal values, but Direction also has UP and DOWN, so the switch
        // expression needs a default branch to be exhaustive.
        VoxelShape shape = switch (state.getValue(FACING)) {
            case NORTH -> NORTH_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case EAST -> EAST_SHAPE;
            case WEST -> WEST_SHAPE;
            default -> BASE_SHAPE;
        };
        return shape;
    }
}
