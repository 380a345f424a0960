// Stand-in for Minecraft's EndPortalFrameBlock (not served): a frame with an eye flag, and the portal ring pattern.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;
import net.minecraft.world.level.block.state.pattern.BlockPattern;
import net.minecraft.world.level.block.state.pattern.BlockPatternBuilder;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Placement gives the default north-facing, eyeless state through Block's getStateForPlacement,
 * whereas Minecraft's frame faces opposite the placing player.
 */
public class EndPortalFrameBlock extends Block {
    public static final MapCodec<EndPortalFrameBlock> CODEC = simpleCodec(EndPortalFrameBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty HAS_EYE = BlockStateProperties.EYE;
    private static BlockPattern portalShape;

    public EndPortalFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HAS_EYE, false));
    }

    @Override protected MapCodec<EndPortalFrameBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, HAS_EYE); }

    /** The 5x5 ring of eye-filled frames, each facing the middle. */
    public static BlockPattern getOrCreatePortalShape() {
        if (portalShape == null) {
            portalShape = BlockPatternBuilder.start()
                    .aisle("?vvv?", ">???<", ">???<", ">???<", "?^^^?")
                    .where('?', b -> true)
                    .where('^', b -> framed(b, Direction.SOUTH))
                    .where('>', b -> framed(b, Direction.WEST))
                    .where('v', b -> framed(b, Direction.NORTH))
                    .where('<', b -> framed(b, Direction.EAST))
                    .build();
        }
        return portalShape;
    }

    private static boolean framed(BlockInWorld block, Direction facing) {
        BlockState state = block.getState();
        return state.is(Blocks.END_PORTAL_FRAME) && state.getValue(HAS_EYE) && state.getValue(FACING) == facing;
    }
}
