/*
 * Stops first-person hands and held items from being drawn while the local player is riding a mob
 * that PossessionAttachment reports as possessed.
 */
package nl.jalneria.souls.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides the first-person hands while the local player is possessing a mob. */
@Mixin(ItemInHandRenderer.class)
public class FirstPersonHandHideMixin {
    /**
     * Injecting at HEAD with cancellable set lets the check skip the entire hand-rendering method.
     */
    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void souls$hideHandWhilePossessing(
            float partialTick, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int light, CallbackInfo ci
    ) {
        // The player is null-checked before its vehicle is read.
        if (player != null && PossessionAttachment.isPossessed(player.getVehicle())) {
            ci.cancel();
        }
    }
}
