/*
 * Keeps one soul effect through LivingEntity.removeAllEffects. The HEAD hook stores the first soul
 * effect found among the active effects, vanilla then clears everything, and the RETURN hook adds
 * a copy back. The per-entity field carries the instance between the two hooks. It is reset both
 * before the search and after restoring, so an effect from an earlier call is never re-added. If
 * several soul effects are active, only the first found survives.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import nl.jalneria.souls.registry.ModStatusEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class PersistentSoulEffectMixin {
    @Unique
    private MobEffectInstance souls$savedSoulEffect;

    @Inject(method = "removeAllEffects", at = @At("HEAD"))
    private void souls$captureSoulEffect(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        this.souls$savedSoulEffect = null;

        for (MobEffectInstance instance : self.getActiveEffects()) {
            if (ModStatusEffects.isSoulEffect(instance.getEffect())) {
                this.souls$savedSoulEffect = instance;
                break;
            }
        }
    }

    @Inject(method = "removeAllEffects", at = @At("RETURN"))
    private void souls$restoreSoulEffect(CallbackInfoReturnable<Boolean> cir) {
        if (this.souls$savedSoulEffect != null) {
            LivingEntity self = (LivingEntity) (Object) this;
            // The copy constructor keeps the saved effect's amplifier and remaining duration, so
            // the effect continues rather than restarting.
            self.addEffect(new MobEffectInstance(this.souls$savedSoulEffect));
            this.souls$savedSoulEffect = null;
        }
    }
}
