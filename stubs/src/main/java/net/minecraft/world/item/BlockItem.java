// Stand-in for Minecraft's BlockItem (not served): the item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	@Override
	public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
		return place(new net.minecraft.world.item.context.BlockPlaceContext(context));
	}

	/** Puts the block where the context says, in the state the block picks, and uses up one item (not in creative). */
	public net.minecraft.world.InteractionResult place(net.minecraft.world.item.context.BlockPlaceContext context) {
		net.minecraft.world.level.Level level = context.getLevel();
		net.minecraft.core.BlockPos pos = context.getClickedPos();
		if (!level.getBlockState(pos).canBeReplaced()) return net.minecraft.world.InteractionResult.FAIL;
		net.minecraft.world.level.block.state.BlockState state = block.getStateForPlacement(context);
		if (state == null || !state.canSurvive(level, pos)) return net.minecraft.world.InteractionResult.FAIL;
		if (!level.setBlock(pos, state, net.minecraft.world.level.block.Block.UPDATE_ALL_IMMEDIATE)) return net.minecraft.world.InteractionResult.FAIL;
		net.minecraft.world.entity.player.Player player = context.getPlayer();
		if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
		return net.minecraft.world.InteractionResult.SUCCESS;
	}

	public Block getBlock() { return block; }

}
