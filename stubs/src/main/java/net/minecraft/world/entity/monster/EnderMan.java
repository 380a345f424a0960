// Stand-in for Minecraft's EnderMan (not served): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnderMan extends Monster {
	private BlockState carriedBlock;

	public BlockState getCarriedBlock() { return carriedBlock; }
	public void setCarriedBlock(BlockState state) { carriedBlock = state; }

	public EnderMan(EntityType<? extends EnderMan> type, Level level) {
		super(type, level);
	}
}
