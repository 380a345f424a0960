// Stand-in for REI's DrawableConsumer (not served).
package me.shedaniel.rei.api.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface DrawableConsumer {
    void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
}
