// Stand-in for REI's EntryIngredients (not served): item ingredients only.
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.world.item.ItemStack;

public final class EntryIngredients {
    private EntryIngredients() {}

    public static EntryIngredient of(ItemStack stack) { return EntryIngredient.of(EntryStacks.of(stack)); }
}
