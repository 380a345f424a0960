/*
 * Checks that JEI and REI each load the plug-in and list one Soul Altar category holding all 24
 * rituals, with the altar as its catalyst or workstation. The JEI test also checks the order of
 * the first four rituals and a point with no tooltip near the time bar. The REI test matches each
 * display's output against SoulAltarRecipes.all() in order. A console test prints both viewers'
 * pages for ritual 3 and checks the slot positions, tooltips and sprite.
 */
package nl.jalneria.souls.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.shedaniel.rei.impl.ReiHost;
import mezz.jei.library.JeiHost;
import net.minecraft.world.item.ItemStack;
import nl.jalneria.souls.TestGame;
import nl.jalneria.souls.client.compat.jei.SoulAltarRecipeCategory;
import nl.jalneria.souls.client.compat.rei.SoulAltarDisplay;
import nl.jalneria.souls.compat.SoulAltarRecipes.SoulAltarRecipe;
import nl.jalneria.souls.config.SoulsConfig;
import nl.jalneria.souls.registry.ModBlocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JEI and REI load the plug-ins from fabric.mod.json and list the Soul Altar rituals. */
class RecipeViewersTest {
    /**
     * Runs before every test in the class, so the Draconic time is the same whatever the test
     * order.
     */
    @BeforeAll
    static void draconicTakesTenMinutes() { SoulsConfig.get().draconicRitualSeconds = 600; }

    /** Draconic, Vigil, Corrupted, Artificial Life, then one lantern infusion per soul but Soulless; no dice mod, no book. */
    private static final int RITUALS = 4 + 20;

    @Test
    @SuppressWarnings("unchecked")
    void jeiListsOneAltarCategoryWithEveryRitualAndTheTimeTooltip() {
        JeiHost jei = JeiHost.load();
        assertEquals(1, jei.categories.size());
        assertEquals("souls:soul_altar", jei.categories.get(0).getRecipeType().getUid().toString());
        // JEI's recipe map holds a general element type, so the list is cast through List<?>.
        List<SoulAltarRecipe> recipes = (List<SoulAltarRecipe>) (List<?>) jei.recipes.get(SoulAltarRecipeCategory.TYPE);
        assertEquals(RITUALS, recipes.size());
        assertEquals(List.of("draconic_soul", "vigil_soul", "corrupted_soul", "artificial_life"),
                recipes.subList(0, 4).stream().map(SoulAltarRecipe::id).toList());
        assertEquals(ModBlocks.SOUL_ALTAR.asItem(), jei.catalysts.get(SoulAltarRecipeCategory.TYPE).get(0).getItem());

        // The bar spans x 46..70, y 20..36 of the recipe area.
        assertTrue(jei.layout(SoulAltarRecipeCategory.TYPE, recipes.get(0)).tooltipAt(70, 25).isEmpty());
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
        // Displays are compared index by index, so REI must keep the order of
        // SoulAltarRecipes.all().
        for (int i = 0; i < RITUALS; i++) {
            SoulAltarDisplay d = (SoulAltarDisplay) rei.displays.get(i);
            assertEquals(recipes.get(i).output().get(0).getItem(), ((ItemStack) d.output().get(0).getValue()).getItem());
        }
    }

    /** From the start: JEI's and REI's page of a ritual, its slots, bar and time tooltip (REI centres it in its cell). */
    @Test
    void recipePagesFromTheConsole(@TempDir Path dir) throws Exception {
        // Index 3 is the fourth ritual, Artificial Life. REI's cell is 14 wider than JEI's, and
        // (130 − 116) / 2 = 7 is the x shift from 50 to 57 and from 46 to 53.
        String out = TestGame.console(dir, "recipes jei\nrecipes jei 3\nrecipes rei 3\nstop\n");
        TestGame.assertPrinted(out, "JEI: 24 recipes\n  0: output slot at 50,1: Draconic Soul; input slot at 76,20: Soul Heart;",
                "JEI recipe 3 of 24, Soul Altar Ritual 116x42\n  output slot at 50,1: Artificial Life\n",
                "\n  tooltip over 46,20: Ritual time: 3 minutes\n",
                "REI recipe 3 of 24, Soul Altar Ritual 130x50\n  output slot at 57,6: Artificial Life\n",
                "\n  tooltip over 53,25: Ritual time: 3 minutes\n",
                "\n  sprite souls:textures/item/necro_rare_item_slot_icon.png at 11,25 16x16\n");
    }
}
