/*
 * Adds storage limits to every slot's placement check, based only on the runtime type of the
 * container behind the slot. Three cases are tested in turn: soul hearts, flagged shulker items,
 * then artificial life. Each case either vetoes the placement or leaves the vanilla rule to
 * decide.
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
     * Shadows the slot's own container field, which every test below uses to tell player, altar,
     * ender chest and shulker box slots apart.
     */
    @Shadow
    @Final
    public Container container;

    // Soul hearts may only be stored in a player inventory or a soul altar.
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void souls$blockSoulItemStorage(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (stack.is(ModItems.SOUL_HEART)) {
            // Inventory covers the player's own inventory slots. The two altar block entities are
            // the only other containers that can hold a heart.
            if (!(container instanceof Inventory)
                    && !(container instanceof SoulAltarBlockEntity)
                    && !(container instanceof SoulAltarDeactivatedBlockEntity)) {
                cir.setReturnValue(false);
            }
            // Returning here means a soul heart never reaches the later tests, whatever container
            // it is in.
            return;
        }
        // Stacks that ModItems.isShulkerHoldingCorruptedSoul flags may only go into the player's
        // inventory, which keeps them out of chests and altars.
        if (ModItems.isShulkerHoldingCorruptedSoul(stack) && !(container instanceof Inventory)) {
            cir.setReturnValue(false);
            return;
        }
        // Artificial life is refused only in ender chests and placed shulker boxes. Any other
        // container leaves the vanilla rule to decide.
        if (stack.is(ModItems.ARTIFICIAL_LIFE)
                && (container instanceof PlayerEnderChestContainer || container instanceof ShulkerBoxBlockEntity)) {
            cir.setReturnValue(false);
        }
    }
}
