package nl.jalneria.souls.mixin;

import java.util.Map;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1451;
import net.minecraft.class_1481;
import net.minecraft.class_1560;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3989;
import net.minecraft.class_5134;
import net.minecraft.class_7102;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives possessed living entities player-driven steering, speed and rotation.
 */
@Mixin(class_1309.class)
public class PossessionLivingEntityMixin {

    /**
     * These three constants match PossessionSteerableFixMixin; both mixins give the same result
     * only while they stay equal.
     */
    private static final float BACKWARD_MOVEMENT_MULTIPLIER = 0.6F;
    private static final float POSSESSED_SPEED_MULTIPLIER = 1.2F;
    private static final float PLAYER_WALK_SPEED = 0.1F;

    /**
     * Replaces the movement vector only for possessed entities; all others keep vanilla input
     * handling.
     */
    @Inject(method = "method_49482", at = @At("HEAD"), cancellable = true)
    private void souls$getControlledMovementInput(final class_1657 controllingPlayer, final class_243 movementInput, final CallbackInfoReturnable<class_243> cir) {
        if (!PossessionAttachment.isPossessed((class_1309) (Object) this)) {
            return;
        }

        // Sideways input is halved. Forward input of zero or less is scaled, so -1 becomes -0.6
        // and 0 stays 0.
        float sideways = controllingPlayer.field_6212 * 0.5F;
        float forward = controllingPlayer.field_6250;
        if (forward <= 0.0F) {
            forward *= BACKWARD_MOVEMENT_MULTIPLIER;
        }

        cir.setReturnValue(new class_243(sideways, 0.0, forward));
    }

    /**
     * Keys are matched by the exact runtime class, so subclasses get no multiplier. Map.of throws
     * at class load if a key is repeated.
     */
    private static final Map<Class<? extends class_1308>, Float> PER_MOB_SPEED_MULTIPLIER = Map.of(
            class_1646.class, 0.5F,
            class_1451.class, 1.25F,
            class_1481.class, 0.25F,
            class_1560.class, 1.2F,
            class_3989.class, 0.4F,
            class_7102.class, 0.5F
    );

    /**
     * Worked example: attribute 0.25 gives 0.25² × 1.2 = 0.075, which is raised to the 0.1 floor.
     * For class_1451 that becomes 0.1 × 1.25 = 0.125.
     */
    @Inject(method = "method_49485", at = @At("HEAD"), cancellable = true)
    private void souls$getSaddledSpeed(final class_1657 controllingPlayer, final CallbackInfoReturnable<Float> cir) {
        class_1309 self = (class_1309) (Object) this;
        if (!PossessionAttachment.isPossessed(self)) {
            return;
        }

        float attributeSpeed = (float) self.method_45325(class_5134.field_23719);
        float mobSpeed = attributeSpeed * attributeSpeed * POSSESSED_SPEED_MULTIPLIER;
        // The floor keeps slow mobs from dropping below PLAYER_WALK_SPEED before the per-mob
        // multiplier; a multiplier below 1 can still take them under it.
        float speed = Math.max(mobSpeed, PLAYER_WALK_SPEED);

        Float perMobMultiplier = PER_MOB_SPEED_MULTIPLIER.get(self.getClass());
        if (perMobMultiplier != null) {
            speed *= perMobMultiplier;
        }

        cir.setReturnValue(speed);
    }

    /**
     * Cancels the whole vanilla controlled tick for possessed entities, so any vanilla behaviour
     * wanted here must be done in this method.
     */
    @Inject(method = "method_49481", at = @At("HEAD"), cancellable = true)
    private void souls$tickControlled(final class_1657 controllingPlayer, final class_243 movementInput, final CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (!PossessionAttachment.isPossessed(self)) {
            return;
        }

        self.method_36456(controllingPlayer.method_36454());
        self.method_36457(controllingPlayer.method_36455());
        // Yaw is copied first so the body and head rotations below read the player's yaw.
        self.method_5636(self.method_36454());
        self.method_5847(self.method_36454());

        // The jump fires only when method_24828 is true and the controlling player's jumping flag
        // is set.
        if (self.method_24828() && ((LivingEntityJumpingAccessor) controllingPlayer).souls$isJumping()) {
            self.method_6043();
        }

        ci.cancel();
    }
}
