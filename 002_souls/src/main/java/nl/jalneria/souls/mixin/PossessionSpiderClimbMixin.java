package nl.jalneria.souls.mixin;

import net.minecraft.class_1628;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-applies the climbing flag of a possessed spider at the end of each tick,
 * based on its horizontal collision.
 */
@Mixin(class_1628.class)
public class PossessionSpiderClimbMixin {

    /**
     * Runs at TAIL so it overrides whatever the tick set earlier. It applies only while possessed
     * and while method_5787 is true.
     */
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void souls$refreshClimbingFlag(final CallbackInfo ci) {
        class_1628 self = (class_1628) (Object) this;
        if (!PossessionAttachment.isPossessed(self) || !self.method_5787()) {
            return;
        }
        self.method_7166(self.field_5976);
    }
}
