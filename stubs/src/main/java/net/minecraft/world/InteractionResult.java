// Stand-in for Minecraft's InteractionResult (not served): the 26.1 sealed result forms the mod returns.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Declared without sealed, unlike the game's sealed interface, so other classes may implement it.
 */
public interface InteractionResult {
	Success SUCCESS = new Success(SwingSource.CLIENT, ItemContext.DEFAULT);
	Success SUCCESS_SERVER = new Success(SwingSource.SERVER, ItemContext.DEFAULT);
	Success CONSUME = new Success(SwingSource.NONE, ItemContext.DEFAULT);
	Fail FAIL = new Fail();
	Pass PASS = new Pass();
	TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

	default boolean consumesAction() {
		return false;
	}

	record Success(SwingSource swingSource, ItemContext itemContext) implements InteractionResult {
		@Override
		public boolean consumesAction() {
			return true;
		}

		public Success heldItemTransformedTo(ItemStack stack) {
			return new Success(swingSource, new ItemContext(true, stack));
		}

		public Success withoutItem() {
			return new Success(swingSource, ItemContext.NONE);
		}

		public ItemStack heldItemTransformedTo() {
			return itemContext.heldItemTransformedTo();
		}
	}

	enum SwingSource {
		NONE, CLIENT, SERVER
	}

	record ItemContext(boolean wasItemInteraction, ItemStack heldItemTransformedTo) {
		static final ItemContext NONE = new ItemContext(false, null);
		static final ItemContext DEFAULT = new ItemContext(true, null);
	}

	record Fail() implements InteractionResult {
	}

	record Pass() implements InteractionResult {
	}

	record TryEmptyHandInteraction() implements InteractionResult {
	}
}
