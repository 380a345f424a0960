/*
 * Builds a container menu that shows a three-slot container above the player's main inventory and
 * hotbar, and syncs two integer values from a ContainerData. The container's open and close calls
 * are paired across construction and removal. Shift-clicks move stacks between the container slots
 * and the player's slots.
 */
package nl.jalneria.souls.screen;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import nl.jalneria.souls.registry.ModScreenHandlers;

/**
 * Handler for the three-slot altar inventory. Slots are added in a fixed order: altar slots 0–2,
 * then 27 inventory slots, then 9 hotbar slots. quickMoveStack depends on this order.
 */
public class SoulAltarDeactivatedScreenHandler extends AbstractContainerMenu {

    private static final int SLOT_Y = 28;
    private static final int SLOT_SPACING = 18;
    private static final int SLOT_0_X = 62;

    public static final int INVENTORY_START_Y = 79;
    private static final int HOTBAR_Y = 137;

    private final Container inventory;
    private final ContainerData propertyDelegate;

    public SoulAltarDeactivatedScreenHandler(int syncId, Inventory playerInventory) {
        this(syncId, playerInventory, new SimpleContainer(3), new SimpleContainerData(2));
    }

    public SoulAltarDeactivatedScreenHandler(int syncId, Inventory playerInventory,
                                             Container inventory, ContainerData propertyDelegate) {
        super(ModScreenHandlers.SOUL_ALTAR_DEACTIVATED, syncId);
        // Throws if the container has fewer than three slots, so indices 0–2 used below always
        // exist.
        checkContainerSize(inventory, 3);
        this.inventory = inventory;
        this.propertyDelegate = propertyDelegate;
        inventory.startOpen(playerInventory.player);
        this.addDataSlots(propertyDelegate);

        for (int i = 0; i < 3; i++) {
            int slotIndex = i;
            // Each altar slot sits 18 pixels right of the previous one, giving x of 62, 80 and 98
            // at y 28. Placement defers to the container's own canPlaceItem for that index, and
            // each slot holds a single item.
            this.addSlot(new Slot(inventory, i, SLOT_0_X + i * SLOT_SPACING, SLOT_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return this.container.canPlaceItem(slotIndex, stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9–35 form the main grid. For example, row 1, column 2
                // maps to 2 + 1 * 9 + 9 = 20.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        8 + col * 18, INVENTORY_START_Y + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, HOTBAR_Y));
        }
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Pairs with the startOpen call in the constructor, after the base cleanup has run.
        this.inventory.stopOpen(player);
    }

    public int getProgress() { return this.propertyDelegate.get(0); }
    /**
     * Clamped to at least 1 so callers dividing by it never divide by zero, for example while the
     * synced value is still 0.
     */
    public int getMaxProgress() { return Math.max(this.propertyDelegate.get(1), 1); }

    @Override
    public boolean stillValid(Player player) { return this.inventory.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            result = stackInSlot.copy();
            // Stacks in altar slots go to the player slots, filled from the end so the hotbar is
            // tried first. Stacks from any other slot go into the altar slots from the start.
            // Returning EMPTY signals that nothing moved.
            if (index < 3) {
                if (!this.moveItemStackTo(stackInSlot, 3, this.slots.size(), true)) return ItemStack.EMPTY;
            } else if (!this.moveItemStackTo(stackInSlot, 0, 3, false)) {
                return ItemStack.EMPTY;
            }
            // An emptied slot is cleared explicitly. Otherwise it is marked changed so the partly
            // moved stack is saved.
            if (stackInSlot.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
        }
        return result;
    }
}
