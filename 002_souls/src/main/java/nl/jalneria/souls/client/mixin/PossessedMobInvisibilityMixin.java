package nl.jalneria.souls.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_922;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides a possessed mob's model from its possessor.
 *
 * <p>We target {@code method_4054} and cancel the render when the entity is
 * the local player's possessed mount and the camera perspective check
 * ({@code method_31034}) passes.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class PossessedMobInvisibilityMixin {

    /**
     * Cancelling at HEAD skips the whole of method_4054 for this entity in this frame, not just
     * part of the model.
     */
    @Inject(
            method = "method_4054",
            at = @At("HEAD"),
            cancellable = true
    )
    private void souls$hidePossessedMobFromPossessor(class_1309 entity, float yaw, float tickDelta,
                                                     class_4587 matrices, class_4597 vcp, int light, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) return;
        // Identity check: only the mob this client's player rides is hidden. Other players still
        // see it, and other possessed mobs stay visible locally.
        if (player.method_5854() != entity) return;
        // When this check fails the possessed mount is drawn normally.
        if (!client.field_1690.method_31044().method_31034()) return;
        if (!PossessionAttachment.isPossessed(entity)) return;
        ci.cancel();
    }
}
