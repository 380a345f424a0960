/*
 * Makes the mob that the local player rides while possessing it report itself as not pickable, so
 * the player's own targeting passes through it instead of hitting it.
 */
package nl.jalneria.souls.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class PossessionSelfHitMixin {

    @Inject(method = "isPickable", at = @At("RETURN"), cancellable = true)
    private void souls$excludeOwnPossessedMobFromRaycast(CallbackInfoReturnable<Boolean> cir) {
        // This hook only ever turns true into false, so an entity that is unpickable for another
        // reason stays unpickable.
        if (!cir.getReturnValueZ()) return; // already not pickable, nothing to do
        LivingEntity self = (LivingEntity) (Object) this;
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        // With no local player there is no vehicle to compare against, so the vanilla result
        // stands.
        if (localPlayer == null) return;
        if (localPlayer.getVehicle() == self && PossessionAttachment.isPossessed(self)) {
            cir.setReturnValue(false);
        }
    }
}
