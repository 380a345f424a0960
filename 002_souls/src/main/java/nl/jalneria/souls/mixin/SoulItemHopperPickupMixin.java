/*
 * Stops hoppers from collecting dropped soul heart items; the hook runs before vanilla addItem
 * logic, and every other item passes through unchanged.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(HopperBlockEntity.class)
public class SoulItemHopperPickupMixin {

    @Inject(method = "addItem(Lnet/minecraft/world/Container;Lnet/minecraft/world/entity/item/ItemEntity;)Z", at = @At("HEAD"), cancellable = true)
    private static void souls$blockSoulItemHopperPickup(final Container inventory, final ItemEntity itemEntity, final CallbackInfoReturnable<Boolean> cir) {
        if (itemEntity.getItem().is(ModItems.SOUL_HEART)) {
            // Returning false reports that nothing was added, and the vanilla pickup is skipped,
            // so the item entity stays in the world.
            cir.setReturnValue(false);
        }
    }
}
