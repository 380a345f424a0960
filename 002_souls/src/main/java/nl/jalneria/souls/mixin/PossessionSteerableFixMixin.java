package nl.jalneria.souls.mixin;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives possessed, unsaddled {@code Pig}s and {@code Strider}s direct steering input and a riding speed
 * derived from their movement speed attribute, so the possessing player controls them without a saddle.
 */
@Mixin({Pig.class, Strider.class})
public class PossessionSteerableFixMixin {

    /** Damping applied to backward input. */
    private static final float BACKWARD_MOVEMENT_MULTIPLIER = 0.6f;
    /** Top speed relative to the mob's base attribute. */
    private static final float POSSESSED_SPEED_MULTIPLIER = 1.2f;
    /** Lower bound for the riding speed. */
    private static final float PLAYER_WALK_SPEED = 0.1f;

    // Vanilla input is replaced only when all three checks pass. If any check fails, vanilla
    // steering runs unchanged.
    @Inject(method = "getRiddenInput", at = @At("HEAD"), cancellable = true)
    private void souls$fullSteeringWhilePossessing(Player controllingPlayer, Vec3 movementInput, CallbackInfoReturnable<Vec3> cir) {
        // The mixin class is never a Mob at compile time, so the cast goes through Object. At
        // runtime this is the Pig or Strider.
        Mob self = (Mob) (Object) this;
        if (!PossessionAttachment.isPossessed(self)) return;
        if (!self.getItemBySlot(EquipmentSlot.SADDLE).isEmpty()) return; // saddled mobs keep vanilla steering
        if (!(self.getControllingPassenger() instanceof Player)) return;

        // Use the player's own strafe/forward input, halving strafe and damping backward movement.
        float sideways = controllingPlayer.xxa * 0.5f;
        float forward = controllingPlayer.zza;
        // Zero input is multiplied too and stays zero. Example: full backward input of -1.0
        // becomes -0.6.
        if (forward <= 0.0f) {
            forward *= BACKWARD_MOVEMENT_MULTIPLIER;
        }
        cir.setReturnValue(new Vec3(sideways, 0.0, forward));
    }

    @Inject(method = "getRiddenSpeed", at = @At("HEAD"), cancellable = true)
    private void souls$fullSpeedWhilePossessing(Player controllingPlayer, CallbackInfoReturnable<Float> cir) {
        Mob self = (Mob) (Object) this;
        if (!PossessionAttachment.isPossessed(self)) return;
        if (!self.getItemBySlot(EquipmentSlot.SADDLE).isEmpty()) return;
        if (!(self.getControllingPassenger() instanceof Player)) return;

        // Square the movement speed attribute, scale it up, and never go below the walk-speed floor.
        float attributeSpeed = (float) self.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Example: an attribute of 0.25 gives 0.25 × 0.25 × 1.2 = 0.075, which is below the floor,
        // so 0.1 is returned. An attribute of 0.35 gives 0.147.
        float speed = Math.max(attributeSpeed * attributeSpeed * POSSESSED_SPEED_MULTIPLIER, PLAYER_WALK_SPEED);
        cir.setReturnValue(speed);
    }
}
