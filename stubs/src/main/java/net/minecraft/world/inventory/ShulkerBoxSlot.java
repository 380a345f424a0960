// Stand-in for Minecraft's ShulkerBoxSlot (not served): a shulker box menu slot, which refuses items that may not nest.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ShulkerBoxSlot extends Slot {
	public ShulkerBoxSlot(Container container, int slot, int x, int y) {
		super(container, slot, x, y);
	}

	@Override
	public boolean mayPlace(ItemStack stack) {
		return stack.getItem().canFitInsideContainerItems();
	}
}
