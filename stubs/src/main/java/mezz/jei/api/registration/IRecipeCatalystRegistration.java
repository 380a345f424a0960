// Stand-in for JEI's IRecipeCatalystRegistration (not served): only what the mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalysts(IRecipeType<?> recipeType, ItemLike... ingredients);
}
