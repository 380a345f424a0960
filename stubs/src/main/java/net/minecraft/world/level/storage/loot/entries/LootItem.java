// Stand-in for Minecraft's LootItem (not served): an entry that drops its item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootItem extends LootPoolSingletonContainer {
	private final Item item;

	LootItem(Item item, List<LootItemFunction> functions) {
		super(functions);
		this.item = item;
	}

	public Item item() { return item; }

	/**
	 * Unlike Minecraft's entry builder, this one has no weight, quality or condition setters.
	 */
	public static LootPoolSingletonContainer.Builder<?> lootTableItem(ItemLike item) {
		return new SimpleBuilder(functions -> new LootItem(item.asItem(), functions));
	}

	@Override
	protected ItemStack createBase() { return new ItemStack(item); }
}
