/*
 * Draws a small bar near the bottom centre of the screen that shows how full the local player's
 * possession bank is, using values from ClientPossessionBankCache and soul data from
 * ClientSoulCache. Each frame the method returns early unless the GUI is shown, the bank is known,
 * the player is eliminated, the player is not riding a possessed mob in survival, and the bank is
 * below its maximum. When drawn, it paints the background, then the empty track, then a cropped
 * fill whose texture shows whether the bank has reached the minimum start amount.
 */
package nl.jalneria.souls.client.hud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameType;

import nl.jalneria.souls.client.ClientPossessionBankCache;
import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.soul.PlayerSoulData;

/** HUD bar showing remaining possession time for eliminated players. */
public final class PossessionBankHud implements HudElement {

    /**
     * Shared instance for HUD registration; the private constructor prevents other instances.
     */
    public static final HudElement INSTANCE = new PossessionBankHud();

    /**
     * The bar's left edge sits 90 pixels left of the screen centre and its top 37 pixels above the
     * bottom edge.
     */
    private static final int BAR_LEFT_OFFSET = 90;
    private static final int BAR_TOP_OFFSET = 37;
    private static final int BAR_WIDTH = 81;
    private static final int BAR_HEIGHT = 5;
    /**
     * The background is two pixels wider and taller than the 81x5 bar and is drawn one pixel up
     * and left, so it forms a one-pixel frame around it.
     */
    private static final int BG_WIDTH = 83;
    private static final int BG_HEIGHT = 7;

    private static final Identifier BACKGROUND_TEXTURE = Identifier.fromNamespaceAndPath("souls", "textures/gui/possession_bar_background.png");
    private static final Identifier EMPTY_TEXTURE = Identifier.fromNamespaceAndPath("souls", "textures/gui/possession_bar_empty.png");
    private static final Identifier FILL_READY_TEXTURE = Identifier.fromNamespaceAndPath("souls", "textures/gui/possession_bar_fill_ready.png");
    private static final Identifier FILL_LOW_TEXTURE = Identifier.fromNamespaceAndPath("souls", "textures/gui/possession_bar_fill_low.png");

    private PossessionBankHud() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, DeltaTracker delta) {
        Minecraft client = Minecraft.getInstance();
        // The bank values are only read once the cache reports them as known.
        if (client.player == null || client.options.hideGui || !ClientPossessionBankCache.isKnown()) {
            return;
        }

        // A missing soul entry is treated like a living player, so no bar is drawn.
        PlayerSoulData data = ClientSoulCache.get(client.player.getUUID());
        if (data == null || !data.eliminated()) {
            return;
        }

        // No bar while actively possessing in survival mode.
        if (PossessionAttachment.isPossessed(client.player.getVehicle())
                && client.gameMode != null
                && client.gameMode.getPlayerMode() == GameType.SURVIVAL) {
            return;
        }

        long bank = ClientPossessionBankCache.bankMillis();
        long max = ClientPossessionBankCache.maxMillis();
        long minStart = ClientPossessionBankCache.minStartMillis();

        // Hidden while the bank is full.
        if (bank >= max) {
            return;
        }

        // For example, a GUI width of 320 and height of 240 puts the bar at left 160 - 90 = 70 and
        // top 240 - 37 = 203.
        int left = context.guiWidth() / 2 - BAR_LEFT_OFFSET;
        int top = context.guiHeight() - BAR_TOP_OFFSET;

        context.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND_TEXTURE, left - 1, top - 1, 0, 0, BG_WIDTH, BG_HEIGHT, BG_WIDTH, BG_HEIGHT);
        context.blit(RenderPipelines.GUI_TEXTURED, EMPTY_TEXTURE, left, top, 0, 0, BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);

        // The clamp keeps the ratio within 0 to 1. For example, bank 30000 and max 60000 gives
        // 0.5, and 81 * 0.5 = 40.5 rounds to 41 filled pixels.
        double fraction = Mth.clamp((double) bank / max, 0.0, 1.0);
        int filledWidth = (int) Math.round(BAR_WIDTH * fraction);
        // A ratio below 1/162 rounds to zero width, so the fill is skipped and only the empty
        // track shows.
        if (filledWidth > 0) {
            // Below the minimum start amount the fill uses the low texture.
            Identifier fillTexture = bank < minStart ? FILL_LOW_TEXTURE : FILL_READY_TEXTURE;
            // The source width is filledWidth while the texture width stays BAR_WIDTH, so the fill
            // image is cropped from the left instead of being squeezed.
            context.blit(RenderPipelines.GUI_TEXTURED, fillTexture, left, top, 0, 0, filledWidth, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        }
    }
}
