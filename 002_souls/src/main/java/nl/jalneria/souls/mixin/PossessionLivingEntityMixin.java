/*
 * Overrides three ridden-movement hooks of LivingEntity, but only for entities that
 * PossessionAttachment reports as possessed; every other entity returns early and keeps vanilla
 * behaviour. getRiddenInput turns the controlling player's strafe and forward input into a
 * movement vector. getRiddenSpeed derives a speed from the movement speed attribute, with a floor
 * and optional per-type scaling. tickRidden copies the player's view rotation onto the entity,
 * triggers jumps and cancels the vanilla tick. The methods share only the static constants below.
 */
package nl.jalneria.souls.mixin;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.turtle.Turtle;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives possessed living entities player-driven steering, speed and rotation.
 */
@Mixin(LivingEntity.class)
public class PossessionLivingEntityMixin {

    /**
     * Scales only zero or negative forward input, so full backward input -1.0 becomes -0.6.
     */
    private static final float BACKWARD_MOVEMENT_MULTIPLIER = 0.6F;
    private static final float POSSESSED_SPEED_MULTIPLIER = 1.2F;
    private static final float PLAYER_WALK_SPEED = 0.1F;

    @Inject(method = "getRiddenInput", at = @At("HEAD"), cancellable = true)
    private void souls$getControlledMovementInput(final Player controllingPlayer, final Vec3 movementInput, final CallbackInfoReturnable<Vec3> cir) {
        if (!PossessionAttachment.isPossessed((LivingEntity) (Object) this)) {
            return;
        }

        // Strafe is halved, so full sideways input 1.0 becomes 0.5.
        float sideways = controllingPlayer.xxa * 0.5F;
        float forward = controllingPlayer.zza;
        // Zero input stays zero after scaling, so only real backward input is slowed.
        if (forward <= 0.0F) {
            forward *= BACKWARD_MOVEMENT_MULTIPLIER;
        }

        // The vertical component is always zero, so this vector never lifts the entity.
        cir.setReturnValue(new Vec3(sideways, 0.0, forward));
    }

    /**
     * Looked up by exact runtime class, so a subclass of a listed type gets no multiplier.
     */
    private static final Map<Class<? extends Mob>, Float> PER_MOB_SPEED_MULTIPLIER = Map.of(
            Villager.class, 0.5F,
            Cat.class, 1.25F,
            Turtle.class, 0.25F,
            EnderMan.class, 1.2F,
            WanderingTrader.class, 0.4F,
            Frog.class, 0.5F
    );

    /**
     * Worked example: attribute 0.25 gives 0.25² × 1.2 = 0.075, which is raised to the 0.1 floor.
     * For Cat that becomes 0.1 × 1.25 = 0.125.
     */
    @Inject(method = "getRiddenSpeed", at = @At("HEAD"), cancellable = true)
    private void souls$getSaddledSpeed(final Player controllingPlayer, final CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!PossessionAttachment.isPossessed(self)) {
            return;
        }

        float attributeSpeed = (float) self.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Squaring shrinks attribute values below 1, so 0.3 gives 0.09 × 1.2 = 0.108.
        float mobSpeed = attributeSpeed * attributeSpeed * POSSESSED_SPEED_MULTIPLIER;
        // Slow mobs are raised to this floor, so they always move at least at this speed.
        float speed = Math.max(mobSpeed, PLAYER_WALK_SPEED);

        Float perMobMultiplier = PER_MOB_SPEED_MULTIPLIER.get(self.getClass());
        if (perMobMultiplier != null) {
            // Applied after the floor, so a Turtle ends at 0.1 × 0.25 = 0.025 or less.
            speed *= perMobMultiplier;
        }

        cir.setReturnValue(speed);
    }

    @Inject(method = "tickRidden", at = @At("HEAD"), cancellable = true)
    private void souls$tickControlled(final Player controllingPlayer, final Vec3 movementInput, final CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!PossessionAttachment.isPossessed(self)) {
            return;
        }

        // Yaw and pitch come straight from the rider, and body and head then follow the new yaw so
        // all face the same way.
        self.setYRot(controllingPlayer.getYRot());
        self.setXRot(controllingPlayer.getXRot());
        self.setYBodyRot(self.getYRot());
        self.setYHeadRot(self.getYRot());

        // The jump fires only when onGround is true and the controlling player's jumping flag
        // is set.
        if (self.onGround() && ((LivingEntityJumpingAccessor) controllingPlayer).souls$isJumping()) {
            self.jumpFromGround();
        }

        // Cancelling skips the rest of vanilla tickRidden for possessed entities only.
        ci.cancel();
    }
}
