// Stand-in for Minecraft's LootPoolSingletonContainer (not served): an entry that drops one stack, run through its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public abstract class LootPoolSingletonContainer implements LootPoolEntryContainer {
	private final List<LootItemFunction> functions;

	protected LootPoolSingletonContainer(List<LootItemFunction> functions) {
		this.functions = List.copyOf(functions);
	}

	public List<LootItemFunction> functions() { return functions; }

	protected abstract ItemStack createBase();

	@Override
	public ItemStack create(RandomSource random) {
		ItemStack stack = createBase();
		// Functions run in order, each on the previous result; Minecraft also checks the entry's
		// own conditions first, which this stub does not keep.
		for (LootItemFunction f : functions) stack = f.apply(stack, random);
		return stack;
	}

	public abstract static class Builder<T extends Builder<T>> implements LootPoolEntryContainer.Builder<T> {
		protected final List<LootItemFunction> functions = new ArrayList<>();

		protected abstract T getThis();

		public T apply(LootItemFunction.Builder function) {
			functions.add(function.build());
			return getThis();
		}
	}

	/** A builder whose entry is made from its functions by the given factory. */
	static final class SimpleBuilder extends Builder<SimpleBuilder> {
		private final java.util.function.Function<List<LootItemFunction>, LootPoolEntryContainer> factory;

		SimpleBuilder(java.util.function.Function<List<LootItemFunction>, LootPoolEntryContainer> factory) {
			this.factory = factory;
		}

		@Override
		protected SimpleBuilder getThis() { return this; }

		@Override
		public LootPoolEntryContainer build() { return factory.apply(functions); }
	}
}
