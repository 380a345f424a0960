/*
 * Converts one SoulAltarRecipe into an REI display. The BasicDisplay parent gets a flat input list
 * and one output ingredient. The named fields keep each slot's alternatives grouped, so
 * SoulAltarCategory can place head, sacrifice, rare, dust and output in separate slots.
 */
package nl.jalneria.souls.client.compat.rei;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.display.basic.BasicDisplay;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.compat.SoulAltarRecipes;

/** REI display for one Soul Altar ritual recipe. */
public class SoulAltarDisplay extends BasicDisplay {

    /**
     * Shared by the display and by SoulAltarCategory, whose getCategoryIdentifier returns it; this
     * match is what routes displays into the category.
     */
    public static final CategoryIdentifier<SoulAltarDisplay> ID =
            CategoryIdentifier.of(Identifier.fromNamespaceAndPath("souls", "soul_altar"));

    private final EntryIngredient head;
    private final EntryIngredient sacrifice;
    private final EntryIngredient rare;
    private final EntryIngredient dust;
    private final EntryIngredient output;
    private final int completionSeconds;

    public SoulAltarDisplay(SoulAltarRecipes.SoulAltarRecipe recipe) {
        // Inputs passed to the parent are one ingredient per stack from allInputs(), so no
        // alternatives are grouped there, unlike the per-slot fields below.
        super(toInputs(recipe), List.of(ingredient(recipe.output())));
        this.head = ingredient(recipe.head());
        this.sacrifice = ingredient(recipe.sacrifice());
        // An empty rare list becomes an empty ingredient, which makes hasRare() false and the
        // category show the placeholder icon.
        this.rare = recipe.rare().isEmpty() ? EntryIngredient.empty() : ingredient(recipe.rare());
        // Dust is a single stack wrapped as a one-entry ingredient.
        this.dust = EntryIngredients.of(recipe.dustStack());
        this.output = ingredient(recipe.output());
        this.completionSeconds = recipe.completionSeconds();
    }

    /**
     * Every stack in the list becomes one alternative inside a single ingredient; for example,
     * three head items give one ingredient with three entries.
     */
    private static EntryIngredient ingredient(List<ItemStack> stacks) {
        return EntryIngredient.of(stacks.stream().map(EntryStacks::of).toList());
    }

    private static List<EntryIngredient> toInputs(SoulAltarRecipes.SoulAltarRecipe recipe) {
        List<EntryIngredient> inputs = new ArrayList<>();
        for (ItemStack stack : recipe.allInputs()) {
            inputs.add(EntryIngredients.of(stack));
        }
        return inputs;
    }

    public EntryIngredient head() { return head; }
    public EntryIngredient sacrifice() { return sacrifice; }
    public EntryIngredient rare() { return rare; }
    public boolean hasRare() { return !rare.isEmpty(); }
    public EntryIngredient dust() { return dust; }
    public EntryIngredient output() { return output; }
    public int completionSeconds() { return completionSeconds; }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() { return ID; }

    @Override
    public DisplaySerializer<? extends Display> getSerializer() { return null; }
}
