/*
 * Draws the Soul Altar container screen. It shows the background, a tinted progress arrow cropped
 * to the share of progress done, and an 8-pixel badge. The badge switches sprite by whether the
 * menu's dust reserve count reaches SoulAltarLogic.RING_OFFSETS.size(). extractRenderState shows a
 * percentage tooltip over the arrow's 24 by 16 area at offset (76, 28). The arrow offset is
 * written as literals in both methods, so moving the arrow means changing both.
 */
package nl.jalneria.souls.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import nl.jalneria.souls.necro.SoulAltarLogic;
import nl.jalneria.souls.screen.SoulAltarScreenHandler;

/**
 * Client GUI for the Soul Altar. Draws the background texture plus a
 * progress arrow that fills left-to-right. The arrow is tinted with
 * {@link SoulAltarScreenHandler#getBarColor()}.
 */
public class SoulAltarScreen extends AbstractContainerScreen<SoulAltarScreenHandler> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/soul_altar.png");
    private static final Identifier PROGRESS_TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/soul_altar_progress.png");
    /**
     * The arrow size is used both as the drawn region and as the full progress texture size.
     */
    private static final int ARROW_WIDTH = 24;
    private static final int ARROW_HEIGHT = 16;

    // Dust-reserve status badge. One sprite per state: ready when the
    // altar's dust reserve is at least RING_OFFSETS.size(), low otherwise.
    private static final Identifier DUST_READY_TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/dust_reserve_ready.png");
    private static final Identifier DUST_LOW_TEXTURE =
            Identifier.fromNamespaceAndPath("souls", "textures/gui/dust_reserve_low.png");
    private static final int DUST_BADGE_SIZE = 8;

    public SoulAltarScreen(SoulAltarScreenHandler handler, Inventory inventory, Component title) {
        // The panel size must match the background texture, since the blit uses it as the texture
        // size too.
        super(handler, inventory, title, 176, 161);
        this.inventoryLabelY = 67;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        int barX = this.leftPos + 76;
        int barY = this.topPos + 28;
        // Half-open test: x counts from leftPos+76 up to but not including leftPos+100.
        if (mouseX < barX || mouseX >= barX + ARROW_WIDTH || mouseY < barY || mouseY >= barY + ARROW_HEIGHT) return;
        int maxProgress = this.menu.getMaxProgress();
        // For example, progress 7 of 20 gives 700/20 = 35%; a max of zero or less shows 0%.
        int percent = maxProgress > 0 ? (this.menu.getProgress() * 100) / maxProgress : 0;
        context.setTooltipForNextFrame(Component.literal(percent + "%"), mouseX, mouseY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                this.leftPos, this.topPos,
                0, 0,
                this.imageWidth, this.imageHeight,
                this.imageWidth, this.imageHeight);

        int progress = this.menu.getProgress();
        int maxProgress = this.menu.getMaxProgress();
        // Integer division rounds down, so 10 of 40 gives 24*10/40 = 6 pixels.
        int filledWidth = maxProgress > 0 ? (ARROW_WIDTH * progress) / maxProgress : 0;
        if (filledWidth > 0) {
            // Keep only the RGB bits of the bar colour and force full alpha
            // for the tinted blit.
            int barColor = 0xFF000000 | (this.menu.getBarColor() & 0x00FFFFFF);
            // The width is filledWidth while the texture width stays ARROW_WIDTH, so the arrow is
            // cropped, not stretched. The last argument multiplies the sprite's colour by
            // barColor.
            context.blit(RenderPipelines.GUI_TEXTURED, PROGRESS_TEXTURE,
                    this.leftPos + 76, this.topPos + 28,
                    0, 0,
                    filledWidth, ARROW_HEIGHT,
                    ARROW_WIDTH, ARROW_HEIGHT,
                    barColor);
        }

        // Dust-reserve status badge, drawn after the progress arrow.
        boolean ready = this.menu.getDustReserveCount() >= SoulAltarLogic.RING_OFFSETS.size();
        // A reserve count equal to the ring size already counts as ready.
        Identifier badge = ready ? DUST_READY_TEXTURE : DUST_LOW_TEXTURE;
        // 133 + 16 - 8 + 5 = 146, so the badge spans x 146 to 153 within the panel.
        int badgeX = this.leftPos + 133 + 16 - DUST_BADGE_SIZE + 5;
        // 28 - 8 + 2 = 22, so the badge covers y 22 to 29 and its bottom two rows overlap the
        // arrow row that starts at 28.
        int badgeY = this.topPos + 28 - DUST_BADGE_SIZE + 2;
        context.blit(RenderPipelines.GUI_TEXTURED, badge,
                badgeX, badgeY,
                0, 0,
                DUST_BADGE_SIZE, DUST_BADGE_SIZE,
                DUST_BADGE_SIZE, DUST_BADGE_SIZE);
    }
}
