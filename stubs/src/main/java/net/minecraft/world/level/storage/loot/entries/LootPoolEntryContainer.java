// Stand-in for Minecraft's LootPoolEntryContainer (not served): one possible drop of a pool.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public interface LootPoolEntryContainer {
	ItemStack create(RandomSource random);

	interface Builder<T extends Builder<T>> {
		LootPoolEntryContainer build();
	}
}
