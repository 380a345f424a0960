// Stand-in for Minecraft's ItemFrame (not served): a frame holding one item; only what the mod's mixins name.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemFrame extends Entity {
	private ItemStack item = ItemStack.EMPTY;

	public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
		super(type, level);
	}

	public ItemStack getItem() { return item; }
	public void setItem(ItemStack item) { this.item = item; }

	/** An empty frame takes one of the held item. */
	public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitPos) {
		ItemStack held = player.getItemInHand(hand);
		if (!item.isEmpty() || held.isEmpty()) return InteractionResult.PASS;
		setItem(held.split(1));
		return InteractionResult.SUCCESS;
	}
}
