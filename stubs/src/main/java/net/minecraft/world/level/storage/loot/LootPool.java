// Stand-in for Minecraft's LootPool (not served): rolls, entries and the conditions the whole pool must pass.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record LootPool(NumberProvider rolls, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions) {
	public static Builder lootPool() { return new Builder(); }

	/** Each roll drops one entry, picked evenly, when every condition passes. */
	public void addRandomItems(List<ItemStack> out, RandomSource random) {
		for (LootItemCondition c : conditions) if (!c.test(random)) return;
		int n = rolls.getInt(random);
		for (int i = 0; i < n && !entries.isEmpty(); i++) {
			// Minecraft weighs this pick by each entry's weight and quality, but this stub has
			// neither.
			ItemStack stack = entries.get(random.nextInt(entries.size())).create(random);
			if (!stack.isEmpty()) out.add(stack);
		}
	}

	public static final class Builder {
		private NumberProvider rolls = ConstantValue.exactly(1.0f);
		private final List<LootPoolEntryContainer> entries = new ArrayList<>();
		private final List<LootItemCondition> conditions = new ArrayList<>();

		public Builder setRolls(NumberProvider rolls) { this.rolls = rolls; return this; }

		public Builder add(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.build()); return this; }

		public Builder when(LootItemCondition.Builder condition) { conditions.add(condition.build()); return this; }

		public LootPool build() { return new LootPool(rolls, List.copyOf(entries), List.copyOf(conditions)); }
	}
}
