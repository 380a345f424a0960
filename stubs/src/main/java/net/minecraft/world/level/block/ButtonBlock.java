// Stand-in for Minecraft's ButtonBlock (not served): only what building one needs.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Only facing and powered properties exist, with no attach-face property and no press or timed
 * release, unlike Minecraft's button.
 */
public class ButtonBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<ButtonBlock> CODEC = simpleCodec(p -> new ButtonBlock(BlockSetType.STONE, 20, p));
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private final BlockSetType type;
    private final int ticksToStayPressed;

    public ButtonBlock(BlockSetType type, int ticksToStayPressed, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        this.ticksToStayPressed = ticksToStayPressed;
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    public BlockSetType type() { return type; }
    public int ticksToStayPressed() { return ticksToStayPressed; }
    @Override protected MapCodec<ButtonBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }
}
