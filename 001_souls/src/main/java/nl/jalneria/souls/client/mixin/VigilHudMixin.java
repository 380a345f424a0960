/*
 * Draws a small text panel in the top-left corner after the vanilla HUD has rendered, listing
 * revealed entries for a local player whose soul id matches the Vigil soul. Each frame it reads
 * the local soul data from ClientSoulCache and the reveal map from VigilClientCache, and draws
 * nothing when the player, their data or the map is missing or empty. Each entry gets one line,
 * coloured by its kind.
 */
package nl.jalneria.souls.client.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.client.VigilClientCache;
import nl.jalneria.souls.network.VigilRevealPayload;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the vigil reveal panel on screen. Appears only while the local
 * player has the Vigil soul AND the client cache holds at least one
 * revealed {@link VigilRevealPayload.Entry}. Sits in the top-left corner.
 */
@Mixin(Gui.class)
public class VigilHudMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void souls$renderVigilPanel(GuiGraphicsExtractor context, DeltaTracker deltaTracker, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null) return;
        PlayerSoulData localData = ClientSoulCache.get(player.getUUID());
        if (localData == null || !SoulRegistry.VIGIL_SOUL.id().equals(localData.soulId())) return;
        Map<UUID, VigilRevealPayload.Entry> revealed = VigilClientCache.all();
        if (revealed.isEmpty()) return;

        int x = 6;
        int y = 6;
        int panelColor = 0xFFB8F0F0;
        context.text(client.font, "Vigil", x, y, panelColor, true);
        // Each line advances 10 px, so the title sits at y=6 and entries follow at 16, 26, and so
        // on.
        y += 10;
        // Lines appear in whatever order the cached map yields its values.
        for (VigilRevealPayload.Entry entry : revealed.values()) {
            // The switch has no default, so a new kind stops compilation until it is given a
            // colour.
            int color = switch (entry.kind()) {
                case DRACONIC           -> 0x9B30FF;
                case CORRUPTED_ORIGINAL -> 0x0E5A66;
                case CORRUPTED_NEW      -> 0x66C8D6;
            };
            String label = entry.name() + " x" + entry.lives();
            // Kind colours are plain RGB; OR-ing in 0xFF000000 makes them opaque, matching the
            // ARGB form of panelColor.
            context.text(client.font, label, x, y, 0xFF000000 | color, true);
            y += 10;
        }
    }
}
