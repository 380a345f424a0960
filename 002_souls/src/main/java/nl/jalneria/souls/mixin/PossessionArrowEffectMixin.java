/*
 * When an arrow is built for a player who is riding a possessed mob, adds to the arrow the effect
 * that mob's own arrows carry: poison for a Bogged and slowness for a Stray. Other mounts and
 * non-player shooters leave the arrow unchanged.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.skeleton.Bogged;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import nl.jalneria.souls.ghost.PossessionAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Arrow.class)
public abstract class PossessionArrowEffectMixin {
    /**
     * Targets only the constructor taking level, owner, arrow stack and weapon stack. TAIL ensures
     * the arrow is fully built before an effect is added.
     */
    @Inject(method = "<init>(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)V", at = @At("TAIL"))
    private void souls$applyPossessedArrowEffect(Level world, LivingEntity owner, ItemStack itemStack, ItemStack weaponStack, CallbackInfo ci) {
        if (!(owner instanceof Player player)) {
            return;
        }

        if (!(player.getVehicle() instanceof Mob mob)) {
            return;
        }

        if (!PossessionAttachment.isPossessed(mob)) {
            return;
        }

        Arrow self = (Arrow) (Object) this;
        if (mob instanceof Bogged) {
            // At 20 ticks per second, 100 ticks is 5 seconds of Poison I, since amplifier 0 is
            // level I. The Stray's 200 ticks below give 10 seconds of Slowness I.
            self.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        } else if (mob instanceof Stray) {
            self.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200, 0));
        }
    }
}
