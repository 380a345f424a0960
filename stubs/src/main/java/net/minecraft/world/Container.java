// Stand-in for Minecraft's Container (not served): a fixed set of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
	int getContainerSize();

	boolean isEmpty();

	ItemStack getItem(int slot);

	ItemStack removeItem(int slot, int amount);

	ItemStack removeItemNoUpdate(int slot);

	void setItem(int slot, ItemStack stack);

	default void setChanged() {
	}

	default boolean stillValid(Player player) {
		return true;
	}

	void clearContent();

	default void startOpen(ContainerUser user) {
	}

	default void stopOpen(ContainerUser user) {
	}

	default boolean canTakeItem(Container target, int slot, ItemStack stack) {
		return true;
	}

	default int getMaxStackSize(ItemStack stack) {
		return Math.min(getMaxStackSize(), stack.getMaxStackSize());
	}

	static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
		return stillValidBlockEntity(blockEntity, player, 4.0f);
	}

	static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player, float distance) {
		var level = blockEntity.getLevel();
		var pos = blockEntity.getBlockPos();
		if (level == null || level.getBlockEntity(pos) != blockEntity) return false;
		// Fixed 4.5 reach to the block centre; the game uses the player's interaction range
		// attribute and measures from the eyes to the block's box.
		double reach = 4.5 + distance;
		return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= reach * reach;
	}

	default boolean canPlaceItem(int slot, ItemStack stack) {
		return true;
	}

	default int getMaxStackSize() {
		return 99;
	}
}
