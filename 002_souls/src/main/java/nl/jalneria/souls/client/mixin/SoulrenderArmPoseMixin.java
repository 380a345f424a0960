package nl.jalneria.souls.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_572;
import net.minecraft.class_630;

import nl.jalneria.souls.client.ClientSoulrenderCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forces a "pointing" right-arm pose on a player who currently has a
 * Soulrender victim. Applied at the model level after the vanilla angles are
 * set, so the pose resets every frame once the victim is gone.
 *
 * <p>{@link SoulrenderSwordPoseMixin} rotates the held sword to match.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public class SoulrenderArmPoseMixin {

    @Shadow public class_630 field_3401; // rightArm

    /**
     * Injected at TAIL so these values overwrite whatever the vanilla angle setup just wrote.
     * Nothing here restores them; the next call without a cached victim leaves the vanilla angles
     * in place.
     */
    @Inject(
            method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V",
            at = @At("TAIL")
    )
    private void souls$soulrenderPointArm(
            class_1309 entity,
            float limbAngle, float limbDistance, float animationProgress,
            float headYaw, float headPitch,
            CallbackInfo ci
    ) {
        if (!(entity instanceof class_1657 player)) return;
        // Any non-null victim counts; the victim itself is never used.
        if (ClientSoulrenderCache.victimOf(player.method_5667()) == null) return;
        // Fixed values are assigned rather than added to the vanilla ones, so the pose is
        // identical no matter how the player is moving.
        field_3401.field_3654 = -1.4f;
        field_3401.field_3675 = 0.0f;
        field_3401.field_3674 = 0.0f;
    }
}
