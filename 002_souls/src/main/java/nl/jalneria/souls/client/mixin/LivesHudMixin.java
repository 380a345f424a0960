package nl.jalneria.souls.client.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a life count HUD element to the right of the hotbar.
 * Suppressed when riding a possessed vehicle, in creative, or in spectator.
 */
@Mixin(Gui.class)
public class LivesHudMixin {

    /**
     * TAIL draws after the rest of the HUD, so the indicator sits on top.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void souls$renderLivesIndicator(GuiGraphicsExtractor context, DeltaTracker deltaTracker, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        // instabuild is the creative-mode ability. Creative and spectator players get no
        // indicator.
        if (player == null || player.getAbilities().instabuild || player.isSpectator()) {
            return;
        }
        // While riding a possessed vehicle the indicator is hidden. The mount hearts are swapped
        // separately in MountHeartColorMixin.
        if (PossessionAttachment.isPossessed(player.getVehicle())) {
            return;
        }

        PlayerSoulData data = ClientSoulCache.get(player.getUUID());
        if (data == null) {
            return;
        }
        SoulType soul = data.soul();
        if (soul == null) {
            return;
        }

        int centerX = context.guiWidth() / 2;
        // Hotbar extends 91px right of center
        int x = centerX + 91 + 10; // 10px from right edge of hotbar
        int y = context.guiHeight() - 15; // aligned with hotbar row

        // Necro-revived players show a half-heart; subtract 0.5 lives from text.
        String textureSoulId = data.isCorrupted()
                ? "corrupted_" + data.preCorruptionSoulId()
                : soul.id();
        // A necro-revived player uses the "half_" variant of the heart texture.
        String heartPath = data.necroRevived() ? "half_" + textureSoulId : textureSoulId;
        Identifier heart = Identifier.fromNamespaceAndPath(
                "souls", "textures/entity/heart/" + heartPath + ".png");
        context.blit(RenderPipelines.GUI_TEXTURED, heart,
                x, y, 0.0F, 0.0F, 9, 9, 9, 9);

        // Life count text aligned to the hotbar row.
        String livesText = data.necroRevived() && data.lives() >= 1
                ? String.format("%.1f", data.lives() - 0.5)
                : String.valueOf(data.lives());
        // Text sits 11px right of the 9px heart and 1px lower. Example: necro-revived with 3 lives
        // shows "x2.5", formatted with the default locale. At 0 lives the half is not subtracted
        // and "x0" shows.
        context.text(client.font, "x" + livesText, x + 11, y + 1, 0xFFFFFFFF, true);
    }
}
