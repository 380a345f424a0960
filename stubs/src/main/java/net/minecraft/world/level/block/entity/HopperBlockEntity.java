// Stand-in for Minecraft's HopperBlockEntity (not served): only the item pickup the mod's mixins name.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;

public class HopperBlockEntity {
	/** Moves a dropped item's stack into the first empty slot of the container. */
	public static boolean addItem(Container container, ItemEntity item) {
		for (int i = 0; i < container.getContainerSize(); i++) {
			if (container.getItem(i).isEmpty()) {
				container.setItem(i, item.getItem());
				item.discard();
				return true;
			}
		}
		return false;
	}
}
