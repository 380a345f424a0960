// Stand-in for JEI's IRecipeWidget (not served): only what the mod implements.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;

public interface IRecipeWidget {
    ScreenPosition getPosition();

    default void drawWidget(GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY) {}

    /** mouseX and mouseY are relative to getPosition(). */
    default void getTooltip(ITooltipBuilder tooltip, double mouseX, double mouseY) {}
}
