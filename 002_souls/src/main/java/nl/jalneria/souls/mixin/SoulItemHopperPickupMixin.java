package nl.jalneria.souls.mixin;

import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_2614;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2614.class)
public class SoulItemHopperPickupMixin {

    /**
     * Only SOUL_HEART item entities are refused; every other item, including ARTIFICIAL_LIFE,
     * follows vanilla pickup.
     */
    @Inject(method = "method_11247(Lnet/minecraft/class_1263;Lnet/minecraft/class_1542;)Z", at = @At("HEAD"), cancellable = true)
    private static void souls$blockSoulItemHopperPickup(final class_1263 inventory, final class_1542 itemEntity, final CallbackInfoReturnable<Boolean> cir) {
        if (itemEntity.method_6983().method_31574(ModItems.SOUL_HEART)) {
            cir.setReturnValue(false);
        }
    }
}
