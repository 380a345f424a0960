// Stand-in for Minecraft's EnderEyeItem (not served): an eye set into an empty End portal frame; a full ring lights the portal.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

/**
 * With no use() override, right-clicking air gives PASS in this stub; Minecraft throws the eye
 * toward a stronghold.
 */
public class EnderEyeItem extends Item {
	public EnderEyeItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockState state = level.getBlockState(pos);
		if (!state.is(Blocks.END_PORTAL_FRAME) || state.getValue(EndPortalFrameBlock.HAS_EYE)) return InteractionResult.PASS;
		level.setBlock(pos, state.setValue(EndPortalFrameBlock.HAS_EYE, true), 2);
		context.getItemInHand().shrink(1);
		BlockPattern.BlockPatternMatch match = EndPortalFrameBlock.getOrCreatePortalShape().find(level, pos);
		if (match != null) {
			BlockPos origin = match.getFrontTopLeft().offset(-3, 0, -3);
			for (int x = 0; x < 3; x++) {
				for (int z = 0; z < 3; z++) level.setBlock(origin.offset(x, 0, z), Blocks.END_PORTAL.defaultBlockState(), 2);
			}
		}
		return InteractionResult.SUCCESS;
	}
}
