package nl.jalneria.souls.client.hud;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.client.GhostNoClipController;
import nl.jalneria.souls.soul.PlayerSoulData;

/**
 * Vignette overlay for the ghost's phasing state. ALL of the visual effect
 * here is driven by {@link GhostNoClipController#clipFraction()}. Because
 * of that shared fraction, there are NO abrupt effect flashes when the
 * state flips — every alpha, radius and colour shift is computed from the
 * same underlying value.
 */
public final class GhostVignetteHud implements HudElement {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final HudElement INSTANCE = new GhostVignetteHud();

    // Light blue fallback if the player's soul data isn't available.
    // The normal path tints to the player's soul colour.
    private static final int FALLBACK_SOUL_RGB = 0x5AC8E6 & 0xFFFFFF;

    private static final int MAX_WASH_ALPHA  = 22;  // full-screen colour wash
    private static final int DARK_BASE = 0;         // no idle darkening
    private static final int MAX_DARK_ALPHA  = 185; // full flesh blackout
    private static final int MAX_EDGE_ALPHA  = 45;  // colour ring at the edges
    private static final int STRIP_STEP      = 2;   // edge-band draw step (px)

    private GhostVignetteHud() {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, DeltaTracker delta) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        // Hidden when the GUI is toggled off (F1).
        if (client.options.hideGui) return;

        float f = GhostNoClipController.clipFraction();
        // Nothing is drawn while clipFraction is zero, so the idle state costs no fills.
        if (f <= 0f) return;

        // Tint the vignette to the player's own soul colour. Fall back to
        // a light blue so the overlay still looks intentional before
        // the soul payload arrives.
        PlayerSoulData data = ClientSoulCache.get(client.player.getUUID());
        int soulRgb = FALLBACK_SOUL_RGB;
        if (data != null && data.soul() != null) {
            // Only the low 24 bits are kept so the alpha byte ORed in below cannot be disturbed by
            // high bits of rgb().
            soulRgb = data.soul().rgb() & 0x00FFFFFF;
        }

        int w = context.guiWidth();
        int h = context.guiHeight();

        // Pass 1 — full-screen wash. Scales linearly from 0 → MAX_WASH_ALPHA
        // with clipFraction, so both the fade-in (ramp from 0) and fade-out
        // (ramp to 0) are perfectly continuous.
        int washAlpha = Mth.clamp(Math.round(f * MAX_WASH_ALPHA), 0, 255);
        if (washAlpha > 0) {
            context.fill(0, 0, w, h, (washAlpha << 24) | soulRgb);
        }

        // Pass 2 — darkening. Sits above the wash so the soul colour
        // gets tamped down; also ramps linearly with clipFraction.
        int darkAlpha = Mth.clamp(Math.round(DARK_BASE + f * (MAX_DARK_ALPHA - DARK_BASE)), 0, 255);
        // At small f the dark pass appears before the wash: f = 0.01 gives a wash alpha of
        // round(0.22) = 0 but a dark alpha of round(1.85) = 2.
        if (darkAlpha > 0) {
            context.fill(0, 0, w, h, (darkAlpha << 24));
        }

        // Pass 3 — edge band. A vignette ring that widens as the ghost
        // state takes hold. Band thickness interpolates from 30 % to 52 %
        // of each screen dimension — same rate as f, so no jumps.
        int peak = Mth.clamp(Math.round(f * MAX_EDGE_ALPHA), 0, 255);
        // Without edge alpha the band would be invisible, so the gradient and strip work is
        // skipped.
        if (peak <= 0) return;

        // With w = 400, f = 0 gives 120 px and f = 1 gives 208 px. The max(1) keeps edgeW nonzero
        // for the division in the strip loop.
        int edgeW = Math.max(1, Math.round(w * (0.30f + 0.22f * f)));
        int edgeH = Math.max(1, Math.round(h * (0.30f + 0.22f * f)));

        int edgeColor = (peak << 24) | soulRgb;
        // Same RGB with zero alpha, so the gradients fade opacity only, without drifting the
        // colour.
        int clear = (0 << 24) | soulRgb;

        context.fillGradient(0,         0,     w, edgeH,         edgeColor, clear);
        context.fillGradient(0,         h - edgeH, w, h,         clear,     edgeColor);

        // Left and right edges are mirrored strips whose alpha falls linearly from peak at the
        // screen edge towards 0 at edgeW.
        for (int dx = 0; dx < edgeW; dx += STRIP_STEP) {
            float t = (float) dx / edgeW;
            int a = Mth.clamp(Math.round(peak * (1f - t)), 0, 255);
            if (a <= 0) continue;
            int color = (a << 24) | soulRgb;
            context.fill(dx,         0,     dx + STRIP_STEP, h,      color);
            context.fill(w - dx - STRIP_STEP, 0, w - dx,     h,      color);
        }
    }
}
