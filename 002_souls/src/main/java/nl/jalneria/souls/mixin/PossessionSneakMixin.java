package nl.jalneria.souls.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class PossessionSneakMixin {

    /**
     * For a possessed Mob vehicle this always returns false and passes the player's sneak
     * state to the mob. Other vehicles keep vanilla behaviour.
     */
    @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
    private void souls$noDismountWhilePossessing(final CallbackInfoReturnable<Boolean> cir) {
        Player self = (Player) (Object) this;
        if (!(self.getVehicle() instanceof Mob mob)) {
            return;
        }
        if (!PossessionAttachment.isPossessed(mob)) {
            return;
        }

        mob.setShiftKeyDown(self.isShiftKeyDown());
        cir.setReturnValue(false);
    }
}
