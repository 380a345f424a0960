package nl.jalneria.souls.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1316;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_746;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses vanilla HUD elements that represent the local player's own body
 * while possessing a mob. The vehicle-mode heart row is recolored separately
 * by {@link MountHeartColorMixin}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class PossessionVitalsHudMixin {

    /**
     * Cancelling at HEAD skips all of method_1760 while the local player's vehicle is possessed.
     */
    @Inject(method = "method_1760", at = @At("HEAD"), cancellable = true)
    private void souls$suppressOwnVitalsWhilePossessing(class_332 context, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // With no player, nothing is suppressed and the vanilla draw proceeds.
        if (player == null) return;
        if (PossessionAttachment.isPossessed(player.method_5854())) ci.cancel();
    }

    /** Hides the mount jump bar while possessing. */
    @Inject(method = "method_1752", at = @At("HEAD"), cancellable = true)
    private void souls$hideJumpBarWhilePossessing(class_1316 mount, class_332 context, int x, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) return;
        if (PossessionAttachment.isPossessed(player.method_5854())) ci.cancel();
    }
}
