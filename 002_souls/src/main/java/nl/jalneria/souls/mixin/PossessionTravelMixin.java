package nl.jalneria.souls.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.phys.Vec3;

import nl.jalneria.souls.ghost.PossessionMovement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes possessed mobs' movement through {@link PossessionMovement}.
 *
 * <p>Injects at HEAD of {@code travel} and, when {@link PossessionMovement#tryControlledTravel} handles
 * the movement, cancels vanilla's travel.
 *
 * <p>{@link Allay} and {@link Squid} override {@code travel} themselves, so they are targeted alongside
 * {@link LivingEntity}.
 */
@Mixin({LivingEntity.class, Allay.class, Squid.class})
public abstract class PossessionTravelMixin {

    // Runs at HEAD so a handled move never reaches the vanilla travel. When tryControlledTravel
    // returns false, the vanilla travel or the Allay/Squid override runs unchanged.
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void souls$controlledTravel(Vec3 movementInput, CallbackInfo ci) {
        if (PossessionMovement.tryControlledTravel((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
