// Stand-in for REI's DisplayCategory (not served): only what the mod implements.
package me.shedaniel.rei.api.client.registry.display;

import java.util.List;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.network.chat.Component;

/**
 * Default setupDisplay gives no widgets; REI's default gives just a recipe base.
 */
public interface DisplayCategory<T extends Display> {
    CategoryIdentifier<? extends T> getCategoryIdentifier();

    Component getTitle();

    Renderer getIcon();

    default List<Widget> setupDisplay(T display, Rectangle bounds) { return List.of(); }

    default int getDisplayHeight() { return 66; }

    default int getDisplayWidth(T display) { return 150; }
}
