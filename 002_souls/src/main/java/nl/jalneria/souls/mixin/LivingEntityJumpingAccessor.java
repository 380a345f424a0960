/*
 * Exposes LivingEntity's protected jumping flag, which is true while the entity is trying to jump,
 * through a cast to this interface.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityJumpingAccessor {
    @Accessor("jumping")
    boolean souls$isJumping();
}
