// Stand-in for Minecraft's SetComponentsFunction (not served): sets one component on the stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Sets one component and takes no conditions, whereas Minecraft's applies a whole component patch.
 */
public record SetComponentsFunction<T>(DataComponentType<T> type, T value) implements LootItemFunction {
	public static <T> LootItemFunction.Builder setComponent(DataComponentType<T> type, T value) { return () -> new SetComponentsFunction<>(type, value); }

	@Override
	public ItemStack apply(ItemStack stack, RandomSource random) {
		stack.set(type, value);
		return stack;
	}
}
