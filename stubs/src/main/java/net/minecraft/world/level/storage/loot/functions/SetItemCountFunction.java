// Stand-in for Minecraft's SetItemCountFunction (not served).
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/**
 * Sets the count outright, without Minecraft's add mode or its stack-size cap.
 */
public record SetItemCountFunction(NumberProvider count) implements LootItemFunction {
	public static LootItemFunction.Builder setCount(NumberProvider count) { return () -> new SetItemCountFunction(count); }

	@Override
	public ItemStack apply(ItemStack stack, RandomSource random) {
		stack.setCount(count.getInt(random));
		return stack;
	}
}
