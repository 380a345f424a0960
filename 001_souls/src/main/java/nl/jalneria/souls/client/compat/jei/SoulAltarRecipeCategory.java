package nl.jalneria.souls.client.compat.jei;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.client.compat.SoulAltarBarRenderer;
import nl.jalneria.souls.compat.SoulAltarRecipes;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * Single JEI category for every Soul Altar ritual recipe (see
 * {@link SoulAltarRecipes}). One row holds the rare, sacrifice, head and dust
 * input slots; the output slot sits above the central progress bar.
 * The bar animates over a fixed 30 seconds; its tooltip shows each
 * ritual's actual completion time.
 */
public class SoulAltarRecipeCategory implements IRecipeCategory<SoulAltarRecipes.SoulAltarRecipe> {

    /**
     * Shared with SoulsJeiPlugin for recipes and catalysts, so all three stay bound to one
     * category.
     */
    public static final IRecipeType<SoulAltarRecipes.SoulAltarRecipe> TYPE =
            IRecipeType.create("souls", "soul_altar", SoulAltarRecipes.SoulAltarRecipe.class);

    /** Period, in ticks, of the central progress bar's fill animation. */
    private static final int FILL_TICKS = 600;

    // Layout positions: one input row below the output slot, with the bar between the inputs.
    private static final int RARE_X = 4;
    /**
     * Row layout: rare 4..20, sacrifice 24..40, bar 46..70, head 76..92, dust 96..112. This leaves
     * 4 px margins in the 116 width. SoulAltarCategory mirrors these values.
     */
    private static final int SACRIFICE_X = 24;
    private static final int HEAD_X = 76;
    private static final int DUST_X = 96;
    private static final int ROW_Y = 20;
    private static final int BAR_X = 46;
    private static final int BAR_Y = 20;
    /**
     * 46 + (24 - 16) / 2 = 50, so the 16 px output is centered over the 24 px bar.
     */
    private static final int OUTPUT_X = 50;
    /**
     * Output spans 1..17 and the input row starts at 20, which keeps the two rows apart.
     */
    private static final int OUTPUT_Y = 1;

    private final IDrawable icon;
    private final IDrawableStatic slotBackground;

    public SoulAltarRecipeCategory(IGuiHelper helper) {
        this.icon = helper.createDrawableItemStack(new ItemStack(ModBlocks.SOUL_ALTAR));
        this.slotBackground = helper.getSlotDrawable();
    }

    @Override
    public IRecipeType<SoulAltarRecipes.SoulAltarRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("category.souls.soul_altar");
    }

    @Override
    public int getWidth() {
        // 116 = dust x 96 + 16 px item + 4 px margin. Changing any x position means checking this
        // width.
        return 116;
    }

    @Override
    public int getHeight() {
        return 42;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SoulAltarRecipes.SoulAltarRecipe recipe, IFocusGroup focuses) {
        // Output slot sits above the bar.
        builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
                .setBackground(this.slotBackground, -1, -1)
                .addItemStacks(recipe.output());
        builder.addSlot(RecipeIngredientRole.INPUT, HEAD_X, ROW_Y)
                .setStandardSlotBackground()
                .addItemStacks(recipe.head());
        builder.addSlot(RecipeIngredientRole.INPUT, SACRIFICE_X, ROW_Y)
                .setStandardSlotBackground()
                .addItemStacks(recipe.sacrifice());
        // The rare slot is always created so its frame shows. Stacks are added only when present;
        // otherwise it stays empty for the placeholder icon.
        IRecipeSlotBuilder rareSlot = builder.addSlot(RecipeIngredientRole.INPUT, RARE_X, ROW_Y)
                .setStandardSlotBackground();
        if (!recipe.rare().isEmpty()) {
            rareSlot.addItemStacks(recipe.rare());
        }
        builder.addSlot(RecipeIngredientRole.INPUT, DUST_X, ROW_Y)
                .setStandardSlotBackground()
                .addItemStacks(List.of(recipe.dustStack()));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, SoulAltarRecipes.SoulAltarRecipe recipe, IFocusGroup focuses) {
        // The bar always animates over the fixed cycle. The ritual's own time appears only in the
        // tooltip.
        builder.addWidget(new SoulAltarBarWidget(BAR_X, BAR_Y, recipe.completionSeconds()));
        // Must use the same emptiness test as setRecipe, or the icon would draw over a rare item.
        if (recipe.rare().isEmpty()) {
            builder.addWidget(new SoulAltarIconWidget(RARE_X, ROW_Y, SoulAltarBarRenderer.RARE_SLOT_ICON));
        }
    }
}
