// Stand-in for JEI's plug-in loader and recipe view (not served): loads jei_mod_plugin entrypoints
// in JEI's order, keeps what they register, and lays a recipe out as the recipe screen does.
package mezz.jei.library;

import net.fabricmc.loader.api.FabricLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.widgets.IRecipeWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Runs each plugin's category registration, then its recipe registration, then its catalyst
 * registration, and keeps what they add in the three public collections; layout then calls
 * setRecipe and createRecipeExtras with a focus group that has no members. JEI also calls a
 * plugin's other registration methods, such as subtypes, GUI handlers and runtime hooks, but none
 * of those run here.
 */
public final class JeiHost {
    public record ItemDrawable(ItemStack stack) implements IDrawable {}
    public record SlotDrawable() implements IDrawableStatic {}

    public static final class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final int x, y;
        public final List<ItemStack> stacks = new ArrayList<>();
        public IDrawable background;

        Slot(RecipeIngredientRole role, int x, int y) { this.role = role; this.x = x; this.y = y; }
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> s) { stacks.addAll(s); return this; }
        /**
         * The offsets are dropped here, whereas JEI draws the background shifted by them.
         */
        public IRecipeSlotBuilder setBackground(IDrawable b, int dx, int dy) { background = b; return this; }
        public IRecipeSlotBuilder setStandardSlotBackground() { background = new SlotDrawable(); return this; }
    }

    /** One recipe as laid out in its category: slots and widgets. */
    public record Layout(List<Slot> slots, List<IRecipeWidget> widgets) {
        /** Tooltip lines at a point of the recipe area; each widget gets the point relative to its position. */
        public List<Component> tooltipAt(double mouseX, double mouseY) {
            List<Component> lines = new ArrayList<>();
            for (IRecipeWidget w : widgets) {
                w.getTooltip(lines::add, mouseX - w.getPosition().x(), mouseY - w.getPosition().y());
            }
            return lines;
        }
    }

    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Loads the "jei_mod_plugin" entrypoints of fabric.mod.json, as the host does. */
    public static JeiHost load() {
        return load(FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class));
    }

    public static JeiHost load(List<? extends IModPlugin> plugins) {
        JeiHost host = new JeiHost();
        IGuiHelper gui = new IGuiHelper() {
            public IDrawable createDrawableItemStack(ItemStack stack) { return new ItemDrawable(stack); }
            public IDrawableStatic getSlotDrawable() { return new SlotDrawable(); }
        };
        IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration() {
            public void addRecipeCategories(IRecipeCategory<?>... c) { host.categories.addAll(List.of(c)); }
            public mezz.jei.api.helpers.IJeiHelpers getJeiHelpers() { return () -> gui; }
        };
        IRecipeRegistration recipes = new IRecipeRegistration() {
            public <T> void addRecipes(IRecipeType<T> type, List<T> r) {
                host.recipes.computeIfAbsent(type, k -> new ArrayList<>()).addAll(r);
            }
        };
        IRecipeCatalystRegistration catalysts = (type, items) -> {
            for (ItemLike item : items) host.catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(new ItemStack(item));
        };
        // Only these three phases run, each over all plugins before the next begins.
        for (IModPlugin p : plugins) p.registerCategories(categories);
        for (IModPlugin p : plugins) p.registerRecipes(recipes);
        for (IModPlugin p : plugins) p.registerRecipeCatalysts(catalysts);
        return host;
    }

    public IRecipeCategory<?> category(IRecipeType<?> type) {
        for (IRecipeCategory<?> c : categories) if (c.getRecipeType() == type) return c;
        throw new IllegalStateException("No JEI category for " + type);
    }

    /** Lays a recipe out the way the recipe screen does: setRecipe, then createRecipeExtras. */
    @SuppressWarnings("unchecked")
    public <T> Layout layout(IRecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) category(type);
        List<Slot> slots = new ArrayList<>();
        List<IRecipeWidget> widgets = new ArrayList<>();
        IFocusGroup noFocus = new IFocusGroup() {};
        category.setRecipe((role, x, y) -> { Slot s = new Slot(role, x, y); slots.add(s); return s; }, recipe, noFocus);
        category.createRecipeExtras(widgets::add, recipe, noFocus);
        return new Layout(slots, widgets);
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (IRecipeCategory<?> c : categories) {
            IRecipeType<?> t = c.getRecipeType();
            out.add("JEI category " + t.getUid() + " \"" + c.getTitle().getString() + "\" " + c.getWidth() + "x" + c.getHeight()
                    + ": " + recipes.getOrDefault(t, List.of()).size() + " recipes, catalysts "
                    + catalysts.getOrDefault(t, List.of()).stream().map(s -> s.getHoverName().getString()).toList());
        }
        return out;
    }
}
