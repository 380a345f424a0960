/*
 * Vetoes soul hearts and artificial life at the start of the shulker box slot's placement check.
 * Only a veto cancels; any stack left alone still goes through the vanilla rule.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.inventory.ShulkerBoxSlot;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShulkerBoxSlot.class)
public class ShulkerBoxSlotSoulMixin {
    // Only soul hearts linked to a corrupted victim may go into a shulker box; artificial life never may.
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void souls$shulkerSoulRules(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (stack.is(ModItems.SOUL_HEART)) {
            if (ModItems.getCorruptedVictimLink(stack).isEmpty()) {
                // Setting a value on the cancellable callback ends mayPlace at once, so the
                // vanilla check never runs.
                cir.setReturnValue(false);
            }
            // A linked heart returns without a value, so the vanilla check still decides, and the
            // artificial-life test below is skipped.
            return;
        }
        if (stack.is(ModItems.ARTIFICIAL_LIFE)) {
            cir.setReturnValue(false);
        }
    }
}
