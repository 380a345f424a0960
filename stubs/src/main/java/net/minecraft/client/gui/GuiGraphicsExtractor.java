// Stand-in for Minecraft's GuiGraphicsExtractor (not served): records what is drawn instead of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    /** One drawn element: kind is text, rect, gradient, sprite or tooltip; what is the text or sprite id. */
    public record Drawn(String kind, String what, int x, int y, int width, int height, int color) {
        @Override
        public String toString() {
            String col = String.format("#%08X", color);
            return switch (kind) {
                case "text", "tooltip" -> kind + " \"" + what + "\" " + col + " at " + x + "," + y;
                case "sprite" -> "sprite " + what + " at " + x + "," + y + " " + width + "x" + height
                        + (color == -1 ? "" : " " + col);
                default -> kind + " " + x + "," + y + " " + width + "x" + height + " " + col;
            };
        }
    }

    private final int guiWidth;
    private final int guiHeight;
    /**
     * Each draw call only appends here, in call order; Minecraft draws instead of recording.
     */
    private final List<Drawn> drawn = new ArrayList<>();
    private final List<int[]> scissors = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public List<Drawn> drawn() { return drawn; }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("rect", "", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        drawn.add(new Drawn("gradient", String.format("#%08X", colorTo), Math.min(x1, x2), Math.min(y1, y2),
                Math.abs(x2 - x1), Math.abs(y2 - y1), colorFrom));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1);
    }

    /**
     * The pipeline, u, v and texture size are dropped; only the region and tint are recorded.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight, int color) {
        drawn.add(new Drawn("sprite", texture.toString(), x, y, width, height, color));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        drawn.add(new Drawn("sprite", sprite.toString(), x, y, width, height, -1));
    }

    /**
     * The shadow flag is ignored.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn("text", text, x, y, font.width(text), font.lineHeight, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        drawn.add(new Drawn("tooltip", text.getString(), x, y, 0, 0, -1));
    }

    /**
     * Bounds are only pushed, so later records are not clipped, unlike with Minecraft's scissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.add(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        // Popping an empty stack does nothing here, whereas Minecraft throws.
        if (!scissors.isEmpty()) scissors.remove(scissors.size() - 1);
    }
}
