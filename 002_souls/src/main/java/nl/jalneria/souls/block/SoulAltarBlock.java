package nl.jalneria.souls.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * Altar block with a block entity. Its state carries LIT and TINT.
 */
public class SoulAltarBlock extends BaseEntityBlock {
    public static final MapCodec<SoulAltarBlock> CODEC = simpleCodec(SoulAltarBlock::new);

    /**
     * Spans the full 16x16 footprint but only 12 of 16 pixels high, which is three quarters of a
     * block.
     */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 12.0, 16.0);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final EnumProperty<AltarTint> TINT = EnumProperty.create("tint", AltarTint.class);

    public SoulAltarBlock(BlockBehaviour.Properties settings) {
        super(settings);
        // Every property added in createBlockStateDefinition needs a default here: unlit, with the SOUL_LANTERN
        // tint.
        registerDefaultState(this.getStateDefinition().any()
                .setValue(LIT, false)
                .setValue(TINT, AltarTint.SOUL_LANTERN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, TINT);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoulAltarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState state, BlockEntityType<T> type) {
        // When isClientSide() is true the ticker runs clientTick, otherwise it runs tick. The cast in
        // each lambda relies on createTickerHelper checking type against SOUL_ALTAR_BLOCK_ENTITY_TYPE.
        if (world.isClientSide()) {
            return createTickerHelper(type, ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE,
                    (w, p, s, blockEntity) -> SoulAltarBlockEntity.clientTick(w, p, s, (SoulAltarBlockEntity) blockEntity));
        }
        return createTickerHelper(type, ModBlocks.SOUL_ALTAR_BLOCK_ENTITY_TYPE,
                (w, p, s, blockEntity) -> SoulAltarBlockEntity.tick(w, p, s, (SoulAltarBlockEntity) blockEntity));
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
        // When isClientSide() is true this returns without opening anything. Only the other branch
        // opens the menu.
        if (world.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (world.getBlockEntity(pos) instanceof SoulAltarBlockEntity blockEntity) {
            // If stillValid rejects the player, the menu stays closed and the player gets the red
            // message. The same result is returned as when the menu opens.
            if (!blockEntity.stillValid(player)) {
                player.sendOverlayMessage(Component.literal("Someone else is using this Soul Altar right now.")
                        .withStyle(ChatFormatting.RED));
                return InteractionResult.CONSUME;
            }
            // The rare-item announcement is sent before the menu opens.
            if (world instanceof ServerLevel serverWorld) {
                SoulAltarLogic.announceRareItemsIfOp(player, serverWorld);
            }
            player.openMenu(blockEntity);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel serverWorld, BlockPos pos, boolean moved) {
        // Runs only when the block is replaced by a different block, not when only LIT or TINT
        // change. The contents were already dropped by the block entity's preRemoveSideEffects,
        // before the block entity at pos was removed; the ring is unlit before super.
        SoulAltarLogic.setRingLit(serverWorld, pos, false);
        super.affectNeighborsAfterRemoval(state, serverWorld, pos, moved);
    }
}
