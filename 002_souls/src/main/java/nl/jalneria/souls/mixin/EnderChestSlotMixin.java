package nl.jalneria.souls.mixin;

import net.minecraft.class_1263;
import net.minecraft.class_1730;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1735.class)
public class EnderChestSlotMixin {

    @Shadow
    public class_1263 field_7871;

    /**
     * Cancels at the head only for SOUL_HEART and ARTIFICIAL_LIFE in a slot whose inventory is a
     * class_1730. All other cases fall through to the normal check.
     */
    @Inject(method = "method_7680", at = @At("HEAD"), cancellable = true)
    private void souls$blockEnderChestStorage(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        if (field_7871 instanceof class_1730 &&
            (stack.method_31574(ModItems.SOUL_HEART) || stack.method_31574(ModItems.ARTIFICIAL_LIFE))) {
            cir.setReturnValue(false);
        }
    }
}
