/*
 * Draws the Soul Altar progress bar as a JEI recipe widget and shows the ritual's completion time
 * as a tooltip when the cursor is over it. The colour is chosen once, when the widget is
 * constructed, so one widget keeps a single soul colour while SoulAltarBarRenderer animates the
 * fill. The completion seconds are used only for the tooltip text, not for the animation speed.
 */
package nl.jalneria.souls.client.compat.jei;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.widgets.IRecipeWidget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;

import nl.jalneria.souls.client.compat.SoulAltarBarRenderer;
import nl.jalneria.souls.compat.SoulAltarRecipes;

/** Thin JEI adapter — delegates draw logic to {@link SoulAltarBarRenderer}. */
public class SoulAltarBarWidget implements IRecipeWidget {

    private final ScreenPosition position;
    private final int rgb;
    private final int completionSeconds;

    public SoulAltarBarWidget(int x, int y, int completionSeconds) {
        this.position = new ScreenPosition(x, y);
        this.rgb = SoulAltarBarRenderer.randomSoulRgb();
        this.completionSeconds = completionSeconds;
    }

    @Override
    public ScreenPosition getPosition() { return position; }

    @Override
    public void drawWidget(GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY) {
        SoulAltarBarRenderer.drawProgress(guiGraphics, 0, 0, rgb);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, double mouseX, double mouseY) {
        // Mouse coordinates are local to the widget, matching the draw at 0,0, and the upper
        // bounds are exclusive: mouseX 23 is inside, mouseX 24 (BAR_W) is not.
        if (mouseX >= 0 && mouseX < SoulAltarBarRenderer.BAR_W && mouseY >= 0 && mouseY < SoulAltarBarRenderer.BAR_H) {
            tooltip.add(SoulAltarRecipes.timeTooltip(completionSeconds));
        }
    }
}
