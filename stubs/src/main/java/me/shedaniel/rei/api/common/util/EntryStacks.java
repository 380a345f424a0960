// Stand-in for REI's EntryStacks (not served): item entries only.
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class EntryStacks {
    private EntryStacks() {}

    public record ItemEntry(ItemStack value) implements EntryStack<ItemStack> {
        public ItemStack getValue() { return value; }
    }

    public static EntryStack<ItemStack> of(ItemStack stack) { return new ItemEntry(stack); }

    public static EntryStack<ItemStack> of(ItemLike item) { return new ItemEntry(new ItemStack(item)); }
}
