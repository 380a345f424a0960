// Stand-in for Minecraft's SetLoreFunction (not served): appends lore lines.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Always appends the lines, whereas Minecraft's applies a list operation that can also replace or
 * insert them.
 */
public record SetLoreFunction(List<Component> lines) implements LootItemFunction {
	public static Builder setLore() { return new Builder(); }

	@Override
	public ItemStack apply(ItemStack stack, RandomSource random) {
		ItemLore lore = stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
		for (Component line : lines) lore = lore.withLineAdded(line);
		stack.set(DataComponents.LORE, lore);
		return stack;
	}

	public static final class Builder implements LootItemFunction.Builder {
		private final List<Component> lines = new ArrayList<>();

		public Builder addLine(Component line) { lines.add(line); return this; }

		@Override
		public LootItemFunction build() { return new SetLoreFunction(List.copyOf(lines)); }
	}
}
