/*
 * Adds a text panel to the HUD, drawn after vanilla's own HUD, that lists every entity in the
 * Vigil reveal cache. The panel shows only while the local player's cached soul is the Vigil soul.
 * It reads two client caches: ClientSoulCache decides whether to draw, and VigilClientCache
 * supplies the rows.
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

@Mixin(Gui.class)
public class VigilHudMixin {

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void souls$renderVigilPanel(GuiGraphicsExtractor context, DeltaTracker deltaTracker, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null) return;

        PlayerSoulData localData = ClientSoulCache.get(player.getUUID());
        // Missing soul data counts as not Vigil, so nothing is drawn until this player's data is
        // in the cache.
        if (localData == null || !SoulRegistry.VIGIL_SOUL.id().equals(localData.soulId())) return;

        Map<UUID, VigilRevealPayload.Entry> revealed = VigilClientCache.all();
        // With no reveals, even the title line is skipped.
        if (revealed.isEmpty()) return;

        int x = 6;
        int y = 6;
        context.text(client.font, "Vigil", x, y, 0xB8F0F0, true);
        // Each line moves down 10 pixels from (6, 6). The title sits at y 6, the first entry at y
        // 16 and the third entry at y 36.
        y += 10;

        for (VigilRevealPayload.Entry entry : revealed.values()) {
            // This palette matches VigilTeamColorMixin, so change both together to keep the panel
            // text and the outlines the same colour. The switch has no default, so each reveal
            // kind needs a case here.
            int color = switch (entry.kind()) {
                case DRACONIC -> 0x9B30FF;
                case CORRUPTED_ORIGINAL -> 0x0E5A66;
                case CORRUPTED_NEW -> 0x66C8D6;
            };
            // The label is the entry's name followed by its lives, for example "name x3". Rows
            // appear in the order the cache's map iterates.
            String label = entry.name() + " x" + entry.lives();
            context.text(client.font, label, x, y, color, true);
            y += 10;
        }
    }
}
