/*
 * JEI recipe widget that draws one fixed 16x16 icon at its position; the recipe category adds it
 * only when a recipe has no rare item, to mark the empty rare slot.
 */
package nl.jalneria.souls.client.compat.jei;

import mezz.jei.api.gui.widgets.IRecipeWidget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.client.compat.SoulAltarBarRenderer;

/** Thin JEI adapter — delegates draw logic to {@link SoulAltarBarRenderer}. */
public class SoulAltarIconWidget implements IRecipeWidget {
    private final ScreenPosition position;
    private final Identifier icon;

    public SoulAltarIconWidget(int x, int y, Identifier icon) {
        this.position = new ScreenPosition(x, y);
        this.icon = icon;
    }

    @Override
    public ScreenPosition getPosition() { return position; }

    @Override
    public void drawWidget(GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY) {
        // Drawn at the widget's own origin; the on-screen offset comes from the position returned
        // by getPosition.
        SoulAltarBarRenderer.drawIcon(guiGraphics, icon, 0, 0);
    }
}
