package nl.jalneria.souls.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.shedaniel.rei.api.client.gui.widgets.Slot;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.impl.ReiHost;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.JeiHost;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import nl.jalneria.souls.client.compat.jei.SoulAltarRecipeCategory;
import nl.jalneria.souls.client.compat.rei.SoulAltarDisplay;
import nl.jalneria.souls.compat.SoulAltarRecipes.SoulAltarRecipe;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.registry.ModBlocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JEI and REI load the plug-ins from fabric.mod.json and list the Soul Altar rituals. */
class RecipeViewersTest {
    @BeforeAll
    static void draconicTakesTenMinutes() { SoulsConfig.get().draconicRitualSeconds = 600; }

    private static List<String> text(List<Component> lines) { return lines.stream().map(Component::getString).toList(); }

    /** Draconic, Vigil, Corrupted, Artificial Life, then one lantern infusion per soul but Soulless; no dice mod, no book. */
    private static final int RITUALS = 4 + 20;

    @Test
    @SuppressWarnings("unchecked")
    void jeiListsOneAltarCategoryWithEveryRitualAndTheTimeTooltip() {
        JeiHost jei = JeiHost.load();
        assertEquals(1, jei.categories.size());
        assertEquals("souls:soul_altar", jei.categories.get(0).getRecipeType().getUid().toString());
        List<SoulAltarRecipe> recipes = (List<SoulAltarRecipe>) (List<?>) jei.recipes.get(SoulAltarRecipeCategory.TYPE);
        assertEquals(RITUALS, recipes.size());
        assertEquals(List.of("draconic_soul", "vigil_soul", "corrupted_soul", "artificial_life"),
                recipes.subList(0, 4).stream().map(SoulAltarRecipe::id).toList());
        assertEquals(ModBlocks.SOUL_ALTAR.asItem(), jei.catalysts.get(SoulAltarRecipeCategory.TYPE).get(0).getItem());

        JeiHost.Layout draconic = jei.layout(SoulAltarRecipeCategory.TYPE, recipes.get(0));
        assertEquals(1, draconic.slots().stream().filter(s -> s.role == RecipeIngredientRole.OUTPUT).count());
        // The bar spans x 46..70, y 20..36 of the recipe area.
        assertEquals(List.of("Ritual time: 10 minutes"), text(draconic.tooltipAt(50, 25)));
        assertTrue(draconic.tooltipAt(70, 25).isEmpty());
    }

    @Test
    void reiListsTheSameCategoryAndDisplays() {
        ReiHost rei = ReiHost.load();
        assertEquals(1, rei.categories.size());
        assertEquals(SoulAltarDisplay.ID, rei.categories.get(0).getCategoryIdentifier());
        ItemStack station = (ItemStack) rei.workstations.get(SoulAltarDisplay.ID).get(0).getValue();
        assertEquals(ModBlocks.SOUL_ALTAR.asItem(), station.getItem());
        List<SoulAltarRecipe> recipes = SoulAltarRecipes.all();
        assertEquals(RITUALS, rei.displays.size());
        for (int i = 0; i < RITUALS; i++) {
            SoulAltarDisplay d = (SoulAltarDisplay) rei.displays.get(i);
            assertEquals(recipes.get(i).output().get(0).getItem(), ((ItemStack) d.output().get(0).getValue()).getItem());
        }

        // A 130x50 cell at (0,0) centres the 116x40 content at (7,5): bar at (53,25), output slot at (57,6).
        List<Widget> widgets = rei.setup(rei.displays.get(0), 0, 0);
        assertEquals(List.of("Ritual time: 10 minutes"), text(ReiHost.tooltipAt(widgets, 54, 26)));
        Slot output = widgets.stream().filter(w -> w instanceof Slot s && s.output).map(Slot.class::cast).findFirst().orElseThrow();
        assertEquals(57, output.point.x);
        assertEquals(6, output.point.y);
    }
}
