// Stand-in for REI's Widgets factory (not served): only the widgets the mod creates.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.DrawableConsumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The recipe base keeps its bounds but draws nothing, unlike REI's, which draws the panel
 * background.
 */
public final class Widgets {
    private Widgets() {}

    public static class Panel extends Widget {
        public final Rectangle bounds;
        Panel(Rectangle bounds) { this.bounds = bounds; }
    }

    public static Widget createRecipeBase(Rectangle bounds) { return new Panel(bounds); }

    public static Slot createSlot(Point point) { return new Slot(point); }

    public static Widget createDrawableWidget(DrawableConsumer consumer) {
        return new Widget() {
            public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) { consumer.render(g, mouseX, mouseY, delta); }
        };
    }

    public static Widget createTooltip(Rectangle bounds, Component... texts) {
        return new Widget() {
            public List<Component> getTooltipLines(double mouseX, double mouseY) {
                return bounds.contains(mouseX, mouseY) ? List.of(texts) : List.of();
            }
        };
    }
}
