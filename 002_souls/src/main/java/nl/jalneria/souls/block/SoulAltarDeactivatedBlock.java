package nl.jalneria.souls.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * Deactivated altar. It has the same shape, render settings and side split as SoulAltarBlock, with
 * a CONVERTING flag instead of LIT and TINT.
 */
public class SoulAltarDeactivatedBlock extends BaseEntityBlock {
    public static final MapCodec<SoulAltarDeactivatedBlock> CODEC = simpleCodec(SoulAltarDeactivatedBlock::new);

    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 12.0, 16.0);
    /**
     * A property of its own named "converting", created here rather than taken from BlockStateProperties.
     */
    public static final BooleanProperty CONVERTING = BooleanProperty.create("converting");

    public SoulAltarDeactivatedBlock(BlockBehaviour.Properties settings) {
        super(settings);
        // CONVERTING starts false. It is the only property added in createBlockStateDefinition, so it is the only
        // one that needs a default.
        registerDefaultState(this.getStateDefinition().any().setValue(CONVERTING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CONVERTING);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulAltarDeactivatedBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState state, BlockEntityType<T> type) {
        // When isClientSide() is true the ticker runs clientTick, otherwise it runs tick. Each cast
        // relies on the type check in createTickerHelper.
        if (world.isClientSide()) {
            return createTickerHelper(type, ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE,
                    (w, p, s, be) -> SoulAltarDeactivatedBlockEntity.clientTick(w, p, s, (SoulAltarDeactivatedBlockEntity) be));
        }
        return createTickerHelper(type, ModBlocks.SOUL_ALTAR_DEACTIVATED_BLOCK_ENTITY_TYPE,
                (w, p, s, be) -> SoulAltarDeactivatedBlockEntity.tick(w, p, s, (SoulAltarDeactivatedBlockEntity) be));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return true;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // When isClientSide() is true this returns without opening anything. Requirements and the menu
        // are handled only on the other branch.
        if (world.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (world.getBlockEntity(pos) instanceof SoulAltarDeactivatedBlockEntity blockEntity) {
            // Requirements are announced on every use, before the menu opens. No occupancy check
            // is made here.
            blockEntity.announceRequirements(player);
            player.openMenu(blockEntity);
        }

        return InteractionResult.CONSUME;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel serverWorld, BlockPos pos, boolean moved) {
        // Only a change to a different block unlights the ring, not toggling CONVERTING. The
        // contents were already dropped by the block entity's preRemoveSideEffects.
        SoulAltarLogic.setRingLit(serverWorld, pos, false);
        super.affectNeighborsAfterRemoval(state, serverWorld, pos, moved);
    }
}
