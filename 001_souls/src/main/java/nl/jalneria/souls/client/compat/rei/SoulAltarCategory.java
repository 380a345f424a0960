package nl.jalneria.souls.client.compat.rei;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.network.chat.Component;

import nl.jalneria.souls.client.compat.SoulAltarBarRenderer;
import nl.jalneria.souls.compat.SoulAltarRecipes;
import nl.jalneria.souls.registry.ModBlocks;

/**
 * REI category for every Soul Altar ritual recipe — the REI counterpart of the
 * JEI category. Layout mirrors {@code SoulAltarRecipeCategory}: one input row
 * (rare, sacrifice | progress bar | head, dust) with the output slot above the
 * bar. Widgets are positioned relative to the display bounds so the 116x40
 * content centers in REI's larger cell.
 */
public class SoulAltarCategory implements DisplayCategory<SoulAltarDisplay> {

    // Slot positions relative to the content origin (0,0 = top-left of the 116x40 content).
    private static final int RARE_X = 4;
    /**
     * Same values as SoulAltarRecipeCategory. Keep both in sync so the JEI and REI layouts match.
     */
    private static final int SACRIFICE_X = 24;
    private static final int BAR_X = 46;
    private static final int BAR_Y = 20;
    private static final int HEAD_X = 76;
    private static final int DUST_X = 96;
    private static final int ROW_Y = 20;
    private static final int OUTPUT_X = 50;
    private static final int OUTPUT_Y = 1;

    /**
     * The width 116 leaves a 4 px margin past the dust slot at 96..112.
     */
    private static final int CONTENT_W = 116;
    private static final int CONTENT_H = 40;

    @Override
    public CategoryIdentifier<? extends SoulAltarDisplay> getCategoryIdentifier() {
        return SoulAltarDisplay.ID;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("category.souls.soul_altar");
    }

    @Override
    public Renderer getIcon() {
        return EntryStacks.of(ModBlocks.SOUL_ALTAR);
    }

    @Override
    public int getDisplayHeight() {
        // 40 + 10 = 50 px cell height, giving 5 px above and below the centered content.
        return CONTENT_H + 10;
    }

    @Override
    public int getDisplayWidth(SoulAltarDisplay display) {
        // 116 + 14 = 130 px cell width, giving 7 px on each side once centered.
        return CONTENT_W + 14;
    }
    @Override
    public List<Widget> setupDisplay(SoulAltarDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        widgets.add(Widgets.createRecipeBase(bounds));

        // Centers the content in whatever bounds REI hands over. Odd spare space rounds down,
        // toward the top-left.
        int ox = bounds.x + (bounds.width - CONTENT_W) / 2;
        int oy = bounds.y + (bounds.height - CONTENT_H) / 2;

        // Output slot.
        widgets.add(Widgets.createSlot(new Point(ox + OUTPUT_X, oy + OUTPUT_Y))
                .entries(display.output())
                .markOutput());

        // Central progress bar + completion-time tooltip.
        int rgb = SoulAltarBarRenderer.randomSoulRgb();
        // ox and oy are absolute screen coordinates captured from bounds. The color is picked on
        // each setupDisplay call, so a rebuilt display may show a different soul.
        widgets.add(Widgets.createDrawableWidget((gui, mouseX, mouseY, delta) ->
                SoulAltarBarRenderer.drawProgress(gui, ox + BAR_X, oy + BAR_Y, rgb)));
        // Covers exactly the BAR_W×BAR_H area the bar draws into.
        widgets.add(Widgets.createTooltip(
                new Rectangle(ox + BAR_X, oy + BAR_Y, SoulAltarBarRenderer.BAR_W, SoulAltarBarRenderer.BAR_H),
                SoulAltarRecipes.timeTooltip(display.completionSeconds())));

        // Input slots.
        widgets.add(Widgets.createSlot(new Point(ox + HEAD_X, oy + ROW_Y)).entries(display.head()).markInput());
        widgets.add(Widgets.createSlot(new Point(ox + SACRIFICE_X, oy + ROW_Y)).entries(display.sacrifice()).markInput());
        if (display.hasRare()) {
            widgets.add(Widgets.createSlot(new Point(ox + RARE_X, oy + ROW_Y)).entries(display.rare()).markInput());
        } else {
            // No rare item — empty slot with a placeholder icon.
            widgets.add(Widgets.createSlot(new Point(ox + RARE_X, oy + ROW_Y)).markInput());
            widgets.add(Widgets.createDrawableWidget((gui, mouseX, mouseY, delta) ->
                    SoulAltarBarRenderer.drawIcon(gui, SoulAltarBarRenderer.RARE_SLOT_ICON,
                            ox + RARE_X, oy + ROW_Y)));
        }
        widgets.add(Widgets.createSlot(new Point(ox + DUST_X, oy + ROW_Y)).entries(display.dust()).markInput());

        return widgets;
    }
}
