package nl.jalneria.souls.mixin;

import net.minecraft.world.entity.monster.spider.Spider;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-applies the climbing flag of a possessed spider at the end of each tick,
 * based on its horizontal collision.
 */
@Mixin(Spider.class)
public class PossessionSpiderClimbMixin {

    /**
     * Runs at TAIL so it overrides whatever the tick set earlier. It applies only while possessed
     * and while isLocalInstanceAuthoritative is true.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void souls$refreshClimbingFlag(final CallbackInfo ci) {
        Spider self = (Spider) (Object) this;
        if (!PossessionAttachment.isPossessed(self) || !self.isLocalInstanceAuthoritative()) {
            return;
        }
        self.setClimbing(self.horizontalCollision);
    }
}
