/*
 * Limits where soul hearts and Artificial Life may be placed, based on which container backs the
 * clicked slot. Soul hearts are accepted only by the player inventory and both Soul Altar block
 * entities. Artificial Life is refused only by ender chests and shulker boxes.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

import nl.jalneria.souls.block.SoulAltarBlockEntity;
import nl.jalneria.souls.block.SoulAltarDeactivatedBlockEntity;
import nl.jalneria.souls.registry.ModItems;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
public class SoulItemStorageSlotMixin {

    /**
     * The container behind this slot; its type alone decides whether placement is allowed.
     */
    @Shadow @Final
    public Container container;

    /**
     * Only ever sets false, never true, so vanilla's own slot rules still apply to anything
     * allowed here.
     */
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void souls$blockSoulItemStorage(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (stack.is(ModItems.SOUL_HEART)) {
            // Soul hearts are allowed only into the player inventory and the Soul Altar
            if (!(container instanceof Inventory)
                    && !(container instanceof SoulAltarBlockEntity)
                    && !(container instanceof SoulAltarDeactivatedBlockEntity)) {
                // For example, a heart clicked into a chest slot is refused, while the same heart
                // in a player inventory slot falls through to vanilla.
                cir.setReturnValue(false);
            }
        } else if (stack.is(ModItems.ARTIFICIAL_LIFE)) {
            // Artificial Life is never stored in ender chests or shulker boxes
            if (container instanceof PlayerEnderChestContainer || container instanceof ShulkerBoxBlockEntity) {
                // Chests, barrels and other containers still accept Artificial Life.
                cir.setReturnValue(false);
            }
        }
    }
}
