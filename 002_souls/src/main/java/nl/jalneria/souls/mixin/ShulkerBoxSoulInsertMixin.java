/*
 * Refuses soul hearts and Artificial Life when something, such as a hopper, inserts items into a
 * shulker box through one of its faces.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShulkerBoxBlockEntity.class)
public class ShulkerBoxSoulInsertMixin {

    @Inject(method = "canPlaceItemThroughFace", at = @At("HEAD"), cancellable = true)
    private void souls$blockSoulItemShulkerInsert(int slot, ItemStack stack, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        // Returning false at HEAD overrides vanilla for these two items only; every other item
        // still gets vanilla's answer.
        if (stack.is(ModItems.SOUL_HEART) || stack.is(ModItems.ARTIFICIAL_LIFE)) {
            cir.setReturnValue(false);
        }
    }
}
