// Stand-in for Minecraft's EditBox (not served): a text field with a length limit.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** Typing: the text goes in at the end, as far as the length limit allows. */
    public void insertText(String text) {
        setValue(value + text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length()))));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
        context.fill(x, y, x + width, y + height, 0xFF000000);
        context.text(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
