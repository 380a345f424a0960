/*
 * Mixed into Mob but acting only on pillagers. A pillager may switch its target to a possessed
 * entity only if that entity is the one that last hurt it; other such setTarget calls are
 * cancelled, so the old target stays. Clearing the target with null is never blocked.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.illager.Pillager;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class PillagerPossessionTargetMixin {
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void souls$gatePillagerPossessedTarget(LivingEntity target, CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        if (!(self instanceof Pillager) || target == null) {
            return;
        }

        if (!PossessionAttachment.isPossessed(target)) {
            return;
        }

        // This is a reference comparison. Example: a possessed mob hits a pillager and becomes its
        // last attacker, so the pillager may target it, while an untouched pillager may not.
        if (self.getLastHurtByMob() != target) {
            ci.cancel();
        }
    }
}
