package nl.jalneria.souls.client.compat;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.soul.SoulRegistry;
import nl.jalneria.souls.soul.SoulType;

/** Mod-agnostic Soul Altar progress-bar drawing, shared by the JEI and REI
 *  integrations so neither duplicates this logic. */
public final class SoulAltarBarRenderer {

    /**
     * Fill texture, tinted with the soul color. It is treated as a BAR_W×BAR_H sheet and cropped
     * from the left.
     */
    public static final Identifier PROGRESS = Identifier.fromNamespaceAndPath("souls",
            "textures/gui/soul_altar_progress.png");
    /** Icon drawn in the rare slot when the recipe has no rare item. */
    public static final Identifier RARE_SLOT_ICON = Identifier.fromNamespaceAndPath(
            "souls", "textures/item/necro_rare_item_slot_icon.png");

    private static final Identifier ALTAR_GUI = Identifier.fromNamespaceAndPath("souls",
            "textures/gui/soul_altar.png");
    /**
     * Full size of the altar GUI sheet. blit needs it so the pixel UVs below map onto the right
     * region.
     */
    private static final int ALTAR_GUI_W = 176;
    private static final int ALTAR_GUI_H = 161;
    /**
     * Top-left pixel of the empty arrow on the altar sheet. The crop is BAR_W×BAR_H from here.
     */
    private static final int ALTAR_ARROW_U = 76;
    private static final int ALTAR_ARROW_V = 28;

    public static final int BAR_W = 24;
    public static final int BAR_H = 16;

    private static final long PERIOD_MS = 30_000L;

    private SoulAltarBarRenderer() {}

    /** A uniformly-random soul RGB, picked once per display so the bar
     *  keeps a single soul color while animating its fill. */
    public static int randomSoulRgb() {
        List<SoulType> souls = SoulRegistry.RANDOMIZABLE;
        // Math.random() is below 1, so the index is always below size(). An empty RANDOMIZABLE
        // list makes get(0) throw.
        SoulType soul = souls.get((int) (Math.random() * souls.size()));
        // Alpha is stripped here; drawProgress adds its own opaque alpha.
        return soul.rgb() & 0xFFFFFF;
    }

    /** Draws the arrow-shaped progress bar with an empty background and an
     *  always-opaque fill. The fill grows linearly 0→1 over {@value #PERIOD_MS} ms.
     *  (x, y) is the top-left of the BAR_W×BAR_H area. */
    public static void drawProgress(GuiGraphicsExtractor gui, int x, int y, int rgb) {
        // Background strip — cropped from the altar GUI texture.
        gui.blit(RenderPipelines.GUI_TEXTURED, ALTAR_GUI,
                x, y, ALTAR_ARROW_U, ALTAR_ARROW_V, BAR_W, BAR_H, ALTAR_GUI_W, ALTAR_GUI_H);

        // Fill — soul-colored progress covering the leftmost columns.
        // The 0..1 progress runs over a fixed 30-second cycle and restarts.
        float p = (System.currentTimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        // Example: 15 s into the cycle, p = 0.5, so 12 of 24 columns fill. The max(1) keeps one
        // column visible right after the wrap to 0.
        int fill = Math.max(1, Math.round(BAR_W * p));
        // Forces full alpha so the fill stays opaque whatever alpha the caller passes.
        int color = 0xFF000000 | (rgb & 0xFFFFFF);
        gui.blit(RenderPipelines.GUI_TEXTURED, PROGRESS,
                x, y, 0f, 0f, fill, BAR_H, BAR_W, BAR_H, color);
    }

    /**
     * Treats the texture as 16x16 and draws all of it. That matches a slot's item area.
     */
    public static void drawIcon(GuiGraphicsExtractor gui, Identifier icon, int x, int y) {
        gui.blit(RenderPipelines.GUI_TEXTURED, icon, x, y, 0.0f, 0.0f, 16, 16, 16, 16);
    }
}
