// Stand-in for Minecraft's CycleButton (not served): a button that steps through values when pressed.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component message, List<T> values, T initial) {
        super(x, y, width, height, message);
        this.values = values;
        this.index = Math.max(0, values.indexOf(initial));
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<>(List.of(true, false), initial);
    }

    public T getValue() { return values.get(index); }

    public void setValue(T value) { index = values.indexOf(value); }

    /**
     * This always steps forward, whereas Minecraft steps back when shift is held.
     */
    public void onPress() { index = (index + 1) % values.size(); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        T v = getValue();
        // Only the value is shown; Minecraft's label by default puts the message before it.
        String shown = v instanceof Boolean b ? (b ? "ON" : "OFF") : String.valueOf(v);
        context.centeredText(Minecraft.getInstance().font, shown, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public static class Builder<T> {
        private final List<T> values;
        private final T initial;

        Builder(List<T> values, T initial) { this.values = values; this.initial = initial; }

        public CycleButton<T> create(int x, int y, int width, int height, Component message) {
            return new CycleButton<>(x, y, width, height, message, values, initial);
        }
    }
}
