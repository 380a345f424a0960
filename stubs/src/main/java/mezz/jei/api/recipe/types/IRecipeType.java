// Stand-in for JEI's IRecipeType (not served): a uid and the recipe class.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();

    Class<? extends T> getRecipeClass();

    static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        Identifier uid = Identifier.fromNamespaceAndPath(namespace, path);
        return new IRecipeType<>() {
            public Identifier getUid() { return uid; }
            public Class<? extends T> getRecipeClass() { return recipeClass; }
            public String toString() { return uid.toString(); }
        };
    }
}
