/*
 * Hooks the Soul Altar into JEI: it registers one recipe category, fills it with every ritual
 * returned by SoulAltarRecipes.all() and names the altar block as that category's catalyst.
 * Recipes and catalyst are both keyed by SoulAltarRecipeCategory.TYPE, the same type the category
 * reports, which is what ties them together.
 */
package nl.jalneria.souls.client.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.Identifier;

import nl.jalneria.souls.Souls;
import nl.jalneria.souls.compat.SoulAltarRecipes;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * The annotation is how JEI discovers this class as a plugin.
 */
@JeiPlugin
public class SoulsJeiPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("souls", "jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        Souls.LOGGER.info("[JEI] Registering Soul Altar ritual category");
        // The category receives JEI's GUI helper to build its altar icon and slot background.
        registration.addRecipeCategories(new SoulAltarRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<SoulAltarRecipes.SoulAltarRecipe> recipes = SoulAltarRecipes.all();
        // Logs the ritual count, so an empty recipe list is visible in the log.
        Souls.LOGGER.info("[JEI] Registering {} Soul Altar rituals", recipes.size());
        registration.addRecipes(SoulAltarRecipeCategory.TYPE, recipes);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalysts(SoulAltarRecipeCategory.TYPE, ModBlocks.SOUL_ALTAR);
    }
}
