/*
 * Draws the deactivated altar's container screen. extractBackground paints the panel texture, then
 * a bar with a one-pixel border, a track and a fill. The fill's width scales with the menu's
 * progress over its max progress. extractRenderState adds a percentage tooltip while the mouse is
 * inside the bar's rectangle. Both methods read progress from the menu on every frame, so the bar
 * always shows the handler's current values. The BAR_* constants feed both the hover test and the
 * drawing, which keeps the two lined up.
 */
package nl.jalneria.souls.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import nl.jalneria.souls.screen.SoulAltarDeactivatedScreenHandler;

/**
 * Client GUI for the deactivated altar. Draws the background texture and a
 * bordered progress bar filled from
 * {@link SoulAltarDeactivatedScreenHandler#getProgress()}.
 * Hovering the bar shows the current fill as a percentage.
 */
public class SoulAltarDeactivatedScreen extends AbstractContainerScreen<SoulAltarDeactivatedScreenHandler> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/soul_altar_deactivated.png");

    private static final Identifier BAR_TRACK_TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/deactivated_altar_bar_track.png");
    private static final Identifier BAR_FILL_TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/deactivated_altar_bar_fill.png");
    private static final Identifier BAR_BORDER_TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/deactivated_altar_bar_border.png");

    // Bar geometry, relative to the GUI's top-left corner.
    private static final int BAR_X = 62;
    private static final int BAR_Y = 50;
    private static final int BAR_WIDTH = 52;
    private static final int BAR_HEIGHT = 5;

    public SoulAltarDeactivatedScreen(SoulAltarDeactivatedScreenHandler handler,
                                      Inventory inventory, Component title) {
        // 176 by 161 becomes imageWidth and imageHeight, which the background blit uses as both
        // the drawn size and the texture size, so the texture file must have these dimensions.
        super(handler, inventory, title, 176, 161);
        // Sets the y position of the player-inventory label inside the panel.
        this.inventoryLabelY = 67;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        // The hit test is half-open: the left and top edges count, the right and bottom do not. So
        // x runs from leftPos+62 to leftPos+113, exactly 52 pixels.
        if (mouseX < this.leftPos + BAR_X || mouseX >= this.leftPos + BAR_X + BAR_WIDTH
                || mouseY < this.topPos + BAR_Y || mouseY >= this.topPos + BAR_Y + BAR_HEIGHT) {
            return;
        }
        int maxProgress = this.menu.getMaxProgress();
        // Multiplying before dividing keeps integer precision: progress 30 of 120 gives 3000/120 =
        // 25%. A max of zero or less shows 0% instead of dividing by zero.
        int percent = maxProgress > 0 ? (this.menu.getProgress() * 100) / maxProgress : 0;
        context.setTooltipForNextFrame(net.minecraft.network.chat.Component.literal(percent + "%"),
                mouseX, mouseY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                this.leftPos, this.topPos,
                0, 0,
                this.imageWidth, this.imageHeight,
                this.imageWidth, this.imageHeight);

        // Screen coordinates of the track's top-left corner; the border is drawn around it.
        int barX = this.leftPos + BAR_X;
        int barY = this.topPos + BAR_Y;

        // Border/frame — one pixel larger than the track on every side.
        context.blit(RenderPipelines.GUI_TEXTURED, BAR_BORDER_TEXTURE,
                barX - 1, barY - 1,
                0, 0,
                BAR_WIDTH + 2, BAR_HEIGHT + 2,
                BAR_WIDTH + 2, BAR_HEIGHT + 2);

        // Track, same size as the fill so they share edges.
        context.blit(RenderPipelines.GUI_TEXTURED, BAR_TRACK_TEXTURE,
                barX, barY,
                0, 0,
                BAR_WIDTH, BAR_HEIGHT,
                BAR_WIDTH, BAR_HEIGHT);

        // Fill — draw only the filled part of the fill sprite.
        int progress = this.menu.getProgress();
        int maxProgress = this.menu.getMaxProgress();
        // Rounds down, so the bar fills completely only when progress reaches max. For example, 45
        // of 60 gives 52*45/60 = 39 pixels.
        int filledWidth = maxProgress > 0 ? (BAR_WIDTH * progress) / maxProgress : 0;
        // Skips the blit when nothing is filled, such as at zero progress or a zero max.
        if (filledWidth > 0) {
            // The drawn width is filledWidth but the texture size stays BAR_WIDTH, so the fill
            // sprite is cropped from the left rather than squeezed.
            context.blit(RenderPipelines.GUI_TEXTURED, BAR_FILL_TEXTURE,
                    barX, barY,
                    0, 0,
                    filledWidth, BAR_HEIGHT,
                    BAR_WIDTH, BAR_HEIGHT);
        }
    }
}
