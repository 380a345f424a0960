// Stand-in for REI's Widget (not served): a thing drawn in a display, with an optional tooltip.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class Widget {
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    /** The tooltip lines this widget shows with the mouse at (mouseX, mouseY), or none. */
    public List<Component> getTooltipLines(double mouseX, double mouseY) { return List.of(); }
}
