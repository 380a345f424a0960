/*
 * Registers the Soul Altar with REI on the client: one SoulAltarCategory with the altar block as
 * its workstation, then one SoulAltarDisplay per ritual from SoulAltarRecipes.all(). The category
 * and the displays are matched through SoulAltarDisplay.ID.
 */
package nl.jalneria.souls.client.compat.rei;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.util.EntryStacks;

import nl.jalneria.souls.compat.SoulAltarRecipes;
import nl.jalneria.souls.registry.ModBlocks;

/** REI integration: registers the Soul Altar ritual category and its recipes,
 *  mirroring the JEI plugin. */
public class SoulsReiPlugin implements REIClientPlugin {

    @Override
    public void registerCategories(CategoryRegistry registry) {
        registry.add(new SoulAltarCategory());
        // The workstation is keyed by the same ID the category returns.
        registry.addWorkstations(SoulAltarDisplay.ID, EntryStacks.of(ModBlocks.SOUL_ALTAR));
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        // Each ritual gets a new display built from its recipe.
        for (SoulAltarRecipes.SoulAltarRecipe recipe : SoulAltarRecipes.all()) {
            registry.add(new SoulAltarDisplay(recipe));
        }
    }
}
