package nl.jalneria.souls.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

import nl.jalneria.souls.client.ClientSoulCache;
import nl.jalneria.souls.ghost.PossessionAttachment;
import nl.jalneria.souls.soul.PlayerSoulData;
import nl.jalneria.souls.soul.SoulType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the vanilla mount-health sprites while the player rides a possessed vehicle.
 *
 * <p>
 * <ul>
 *   <li>Vehicle health ({@code vehicle_full} / {@code vehicle_half}) is swapped for
 *       {@code hud/heart/possession/<soulId>_full} / {@code _half}.</li>
 *   <li>The empty-heart background ({@code vehicle_container}) is replaced with
 *       the {@code hud/heart/possession/container} sprite.</li>
 * </ul>
 * Other sprites, and players not riding a possessed vehicle, are passed straight through.</p>
 *
 * <p>Uses a {@code @Redirect} on the {@code blitSprite} call inside {@code extractVehicleHealth}.</p>
 */
@Mixin(Gui.class)
public class MountHeartColorMixin {

    /** Replacement for the vehicle's empty-heart container sprite. */
    private static final Identifier POSSESSION_CONTAINER_TEXTURE =
            Identifier.parse("hud/heart/possession/container");

    /**
     * The redirect replaces every blitSprite call in extractVehicleHealth. Each path must call
     * blitSprite itself, or that sprite is not drawn.
     */
    @Redirect(
            method = "extractVehicleHealth",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V")
    )
    private void souls$recolorMountHeart(
            GuiGraphicsExtractor context,
            RenderPipeline pipeline,
            Identifier texture,
            int x, int y, int width, int height
    ) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !PossessionAttachment.isPossessed(player.getVehicle())) {
            // When the vehicle is not possessed, the original sprite is drawn unchanged.
            context.blitSprite(pipeline, texture, x, y, width, height);
            return;
        }

        String path = texture.getPath();
        boolean isFull = path.equals("hud/heart/vehicle_full");
        boolean isHalf = path.equals("hud/heart/vehicle_half");
        boolean isEmpty = path.equals("hud/heart/vehicle_container");

        // Null means no replacement, so the original texture is drawn.
        Identifier redirected = null;
        if (isFull || isHalf) {
            // Returns null without soul data, so the hearts fall back to the vanilla vehicle
            // sprites.
            redirected = resolveSoulTexture(isHalf);
        } else if (isEmpty) {
            // The container is swapped whenever the vehicle is possessed, even if the hearts fell
            // back to vanilla.
            redirected = POSSESSION_CONTAINER_TEXTURE;
        }

        context.blitSprite(pipeline, redirected != null ? redirected : texture, x, y, width, height);
    }

    private static Identifier resolveSoulTexture(boolean half) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return null;
        }

        PlayerSoulData data = ClientSoulCache.get(player.getUUID());
        if (data == null) {
            return null;
        }

        SoulType soul = data.soul();
        if (soul == null) {
            return null;
        }

        String textureSoulId = data.isCorrupted()
                ? "corrupted_" + data.preCorruptionSoulId()
                : soul.id();
        String color = half ? "_half" : "_full";
        // Example: "hud/heart/possession/<soulId>_half" in the default "minecraft" namespace. The
        // corrupted prefix works as in HeartColorMixin.
        return Identifier.parse("hud/heart/possession/" + textureSoulId + color);
    }
}
