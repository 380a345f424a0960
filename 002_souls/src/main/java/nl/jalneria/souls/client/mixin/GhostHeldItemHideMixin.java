/*
 * A client-only mixin that cancels a rendering method of class_989 before it runs, whenever the
 * entity passed in is a player and PossessionAttachment.isPossessed returns true for that player's
 * method_5854 value.
 */
package nl.jalneria.souls.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_989;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering the held items of a player who is possessing a mob.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public class GhostHeldItemHideMixin {

    /**
     * Injecting at HEAD with cancellable set lets ci.cancel() skip the whole target body, and the
     * descriptor string must match the target signature exactly for the injection to apply.
     */
    @Inject(
            method = "method_17162(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void souls$hidePossessingGhostHeldItem(class_4587 matrices, class_4597 vertexConsumers, int light,
                      class_1309 entity, float limbAngle, float limbDistance, float tickDelta,
                      float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        // Entities that are not players always fall through and render normally, and only the
        // method_5854 result is tested rather than the player itself.
        if (entity instanceof class_1657 player
                && PossessionAttachment.isPossessed(player.method_5854())) ci.cancel();
    }
}
