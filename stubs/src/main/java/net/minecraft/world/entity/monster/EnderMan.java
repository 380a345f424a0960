// Stand-in for Minecraft's EnderMan (not served): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnderMan extends Monster {
	private BlockState carriedBlock;

	public BlockState getCarriedBlock() { return carriedBlock; }
	public void setCarriedBlock(BlockState state) { carriedBlock = state; }

	public EnderMan(EntityType<? extends EnderMan> type, Level level) {
		super(type, level);
	}

	/** As in the game, the block it carries falls with its loot. */
	@Override
	protected void dropFromLootTable(ServerLevel level, DamageSource source) {
		super.dropFromLootTable(level, source);
		if (carriedBlock != null) level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), new ItemStack(carriedBlock.getBlock().asItem())));
	}
}
