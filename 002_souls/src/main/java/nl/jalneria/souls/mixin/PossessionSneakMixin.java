package nl.jalneria.souls.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1657;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public class PossessionSneakMixin {

    /**
     * For a possessed class_1308 vehicle this always returns false and passes the player's sneak
     * state to the mob. Other vehicles keep vanilla behaviour.
     */
    @Inject(method = "method_21824", at = @At("HEAD"), cancellable = true)
    private void souls$noDismountWhilePossessing(final CallbackInfoReturnable<Boolean> cir) {
        class_1657 self = (class_1657) (Object) this;
        if (!(self.method_5854() instanceof class_1308 mob)) {
            return;
        }
        if (!PossessionAttachment.isPossessed(mob)) {
            return;
        }

        mob.method_5660(self.method_5715());
        cir.setReturnValue(false);
    }
}
