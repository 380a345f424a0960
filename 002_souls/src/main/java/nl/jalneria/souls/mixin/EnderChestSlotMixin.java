package nl.jalneria.souls.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
public class EnderChestSlotMixin {

    @Shadow
    public Container container;

    /**
     * Cancels at the head only for SOUL_HEART and ARTIFICIAL_LIFE in a slot whose container is a
     * PlayerEnderChestContainer. All other cases fall through to the normal check.
     */
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void souls$blockEnderChestStorage(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (container instanceof PlayerEnderChestContainer &&
            (stack.is(ModItems.SOUL_HEART) || stack.is(ModItems.ARTIFICIAL_LIFE))) {
            cir.setReturnValue(false);
        }
    }
}
