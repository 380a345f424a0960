// Stand-in for Minecraft's ServerPlayerGameMode (not served): the player's current game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
	private GameType gameMode = GameType.SURVIVAL;

	public GameType getGameModeForPlayer() { return gameMode; }
	public GameType getPlayerMode() { return gameMode; }
	public boolean isSurvival() { return gameMode.isSurvival(); }
	public boolean isCreative() { return gameMode.isCreative(); }

	/**
	 * A right-click on a block, as the game handles it: Fabric's UseBlockCallback first, then the block's use with the
	 * held item (and, when it asks, without an item), then the item's own useOn. Sneaking with something in hand skips
	 * the block.
	 */
	public net.minecraft.world.InteractionResult useItemOn(ServerPlayer player, net.minecraft.world.level.Level level,
			net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
		net.minecraft.world.InteractionResult event = net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
		if (event != net.minecraft.world.InteractionResult.PASS) return event;
		if (gameMode == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.PASS;
		net.minecraft.world.level.block.state.BlockState state = level.getBlockState(hit.getBlockPos());
		boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
		if (!(player.isShiftKeyDown() && holding)) {
			net.minecraft.world.InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
			if (result.consumesAction()) return result;
			if (result instanceof net.minecraft.world.InteractionResult.TryEmptyHandInteraction && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
				net.minecraft.world.InteractionResult empty = state.useWithoutItem(level, player, hit);
				if (empty.consumesAction()) return empty;
			}
		}
		if (stack.isEmpty()) return net.minecraft.world.InteractionResult.PASS;
		return stack.getItem().useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
	}

	/**
	 * A right-click with an item in the air, as the game handles it: Fabric's UseItemCallback first (before the
	 * spectator check), then the item's use; a success that hands back another stack puts it in the hand.
	 */
	public net.minecraft.world.InteractionResult useItem(ServerPlayer player, net.minecraft.world.level.Level level,
			net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) {
		net.minecraft.world.InteractionResult result = net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.invoker().interact(player, level, hand);
		if (result == net.minecraft.world.InteractionResult.PASS) {
			if (gameMode == GameType.SPECTATOR || stack.isEmpty()) return net.minecraft.world.InteractionResult.PASS;
			result = stack.use(level, player, hand);
		}
		if (result instanceof net.minecraft.world.InteractionResult.Success success && success.heldItemTransformedTo() != null
				&& success.heldItemTransformedTo() != player.getItemInHand(hand)) {
			player.setItemInHand(hand, success.heldItemTransformedTo());
		}
		return result;
	}

	void set(GameType gameMode) { this.gameMode = gameMode; }
}
