/*
 * Swaps the full and half heart sprites in the HUD health row for soul-specific sprites belonging
 * to the local player. The single method intercepts the sprite id argument of each blitSprite call
 * in extractHeart, looks up the local player's soul data in ClientSoulCache and builds a
 * replacement id. Any other sprite, or a missing player, soul data or soul, keeps the vanilla id.
 */
package nl.jalneria.souls.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Recolors the vanilla heart HUD sprites to match the player's soul color.
 * Uses @ModifyArg directly on the blitSprite call inside extractHeart.
 */
@Mixin(Gui.class)
public class HeartColorMixin {

    /**
     * index = 1 selects the Identifier argument, after the pipeline; the position and size
     * arguments pass through unchanged.
     */
    @ModifyArg(
            method = "extractHeart",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"),
            index = 1
    )
    private Identifier souls$recolorHeart(Identifier texture) {
        String path = texture.getPath();
        boolean isFull = path.equals("hud/heart/full");
        boolean isHalf = path.equals("hud/heart/half");

        // Only these two exact paths are recolored; every other heart sprite path is returned
        // unchanged.
        if (!isFull && !isHalf) {
            return texture;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return texture;
        }

        PlayerSoulData data = ClientSoulCache.get(player.getUUID());
        if (data == null) {
            return texture;
        }

        SoulType soul = data.soul();
        if (soul == null) {
            return texture;
        }

        // A corrupted player's hearts use the pre-corruption soul id with a corrupted_ prefix;
        // e.g. a half heart with preCorruptionSoulId "fire" resolves to
        // hud/heart/corrupted_fire_half.
        String textureSoulId = data.isCorrupted()
                ? "corrupted_" + data.preCorruptionSoulId()
                : soul.id();
        String color = isHalf ? "_half" : "_full";
        // The string has no namespace, so parse gives the default minecraft namespace.
        return Identifier.parse("hud/heart/" + textureSoulId + color);
    }
}
