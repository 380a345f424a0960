/*
 * Deletes every Soul Altar item stack from a player's inventory and equipment just before dropAll
 * scatters the contents, so the altar is lost on death instead of dropping.
 */
package nl.jalneria.souls.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.registry.ModBlocks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Inventory.class)
public abstract class SoulAltarNoDeathDropMixin {

    /**
     * Equipment is kept apart from the non-equipment list, so it is cleared in its own loop.
     */
    @Shadow @Final private EntityEquipment equipment;

    /**
     * At HEAD, the slots emptied here are already empty when vanilla's drop logic walks them.
     */
    @Inject(method = "dropAll", at = @At("HEAD"))
    private void souls$removeSoulAltarBeforeDeathDrop(CallbackInfo ci) {
        Inventory self = (Inventory) (Object) this;

        // Soul Altar items are removed from the inventory and equipment so they never drop on death.
        removeSoulAltar(self.getNonEquipmentItems());
        // Walks every equipment slot, including armour and the offhand.
        for (var slot : EquipmentSlot.values()) {
            if (equipment.get(slot).is(ModBlocks.SOUL_ALTAR.asItem())) {
                equipment.set(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Matching slots are set to EMPTY rather than removed, so the list keeps its size and slot
     * indices; the whole stack goes regardless of its count.
     */
    private static void removeSoulAltar(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).is(ModBlocks.SOUL_ALTAR.asItem())) list.set(i, ItemStack.EMPTY);
        }
    }
}
