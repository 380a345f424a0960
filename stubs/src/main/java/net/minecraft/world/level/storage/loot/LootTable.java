// Stand-in for Minecraft's LootTable (not served): pools rolled in order.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public record LootTable(List<LootPool> pools) {
	public static final LootTable EMPTY = new LootTable(List.of());

	public static Builder lootTable() { return new Builder(); }

	/**
	 * Stacks over their max size stay whole here, where Minecraft's table splits them into several
	 * stacks.
	 */
	public List<ItemStack> getRandomItems(RandomSource random) {
		List<ItemStack> out = new ArrayList<>();
		for (LootPool pool : pools) pool.addRandomItems(out, random);
		return out;
	}

	public static final class Builder {
		private final List<LootPool> pools = new ArrayList<>();

		public Builder withPool(LootPool.Builder pool) { pools.add(pool.build()); return this; }

		public LootTable build() { return new LootTable(List.copyOf(pools)); }
	}
}
